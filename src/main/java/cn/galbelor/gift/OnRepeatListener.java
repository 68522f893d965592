package cn.galbelor.gift;

/**
 * Told each time a looping effect starts over.
 */
public interface OnRepeatListener {
    void onRepeat();
}
