/*
 * Writes diagnostic text to per-category files under the shared log path and reads them back as
 * observables. Each writer runs on the RxJava io scheduler and ignores its result and errors. The
 * per-id and group writers make a new timestamp-named file for every call, and reserve that name
 * in an in-memory list under that list's lock. The matrix writers instead append to one fixed file
 * by rereading and rewriting it. delete clears the name lists and removes the live-room and chat
 * folders, and addLongLinkError collects entries in memory only while isLiveLogSave is set.
 */
package com.global.base.utils

import com.global.base.utils.cache.CacheUtils
import com.solvevio.common.PathManager
import java.io.File
import java.nio.charset.Charset
import java.util.LinkedList
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object LiveLogUtils {

    /**
     * Backing flag for isLiveLogSave and setLiveLogSave; in this object it only gates
     * addLongLinkError.
     */
    var isLiveLogSave = false

    /**
     * The property's own JVM getter is already named isLiveLogSave() and its setter
     * setLiveLogSave(boolean), so these functions need other JVM names to avoid a signature clash;
     * Java sees them as isLiveLogSaveFlag and setLiveLogSaveFlag.
     */
    @JvmName("isLiveLogSaveFlag")
    fun isLiveLogSave(): Boolean = isLiveLogSave

    @JvmName("setLiveLogSaveFlag")
    fun setLiveLogSave(value: Boolean) {
        isLiveLogSave = value
    }

    /**
     * Read only in init.
     */
    var isSwitchDebug = false

    /**
     * Directory prefixes ending in "/", filled by init; file names are appended to them directly.
     */
    var logPath = ""
    var chatLogPath = ""
    var groupLogPath = ""
    var matrixLogPath = ""
    var startTimePath = ""
    /**
     * Keys "roomId/fileName" handed out by log, newest first; it is both the lock for name
     * reservation and the record of used names, and only delete clears it.
     */
    var list = LinkedList<String>()
    var chatList = LinkedList<String>()
    var groupList = LinkedList<String>()
    /**
     * Entries added by addLongLinkError; cleared by delete.
     */
    var longLinkList = LinkedList<String>()
    var startTimeList = ArrayList<String>()
    var startTimeLists = ArrayList<ArrayList<String>>()
    /**
     * Its name is what the read calls pass as the encoding.
     */
    val UTF_8: Charset = Charset.forName("UTF-8")

    init {
        // The paths are set whatever the flag, which is still false while this runs; the writers
        // create their folders themselves.
        logPath = PathManager.getInstance().logPath + "liveroom/"
        chatLogPath = PathManager.getInstance().logPath + "chatLog/"
        groupLogPath = PathManager.getInstance().logPath + "groupLog/"
        LiveLogUtils.matrixLogPath = PathManager.getInstance().logPath + "matrix/"
        LiveLogUtils.startTimePath = PathManager.getInstance().logPath + "startTime/"
        if (isSwitchDebug) {
            val file = File(logPath)
            if (!file.exists()) {
                file.mkdirs()
            }
            val chatLog = File(chatLogPath)
            if (!chatLog.exists()) {
                chatLog.mkdirs()
            }
            val groupLog = File(groupLogPath)
            if (!groupLog.exists()) {
                groupLog.mkdirs()
            }

            val matrixLog = File(LiveLogUtils.matrixLogPath)
            if (!matrixLog.exists()) {
                matrixLog.mkdirs()
            }
            val startTimeDir = File(LiveLogUtils.startTimePath)
            if (!startTimeDir.exists()) {
                startTimeDir.mkdirs()
            }


        }
    }

    @JvmStatic
    fun log(logStr: String, roomId: Long?, type: Int) {
        if (roomId == null) {
            return
        }
        // The emitter sends true then completes, but the subscriber does nothing with it, so a
        // failed write is silent to the caller.
        Observable.unsafeCreate<Boolean> {
            val path = logPath + roomId + "/"
            // For example, time 1000 and type 3 give "1000-3.txt" inside the folder for that room.
            var name = System.currentTimeMillis().toString() + "-" + type + ".txt"
            val file1 = File(path)
            if (!file1.exists()) {
                file1.mkdirs()
            }
            // Holding the lock makes the check and the reservation one step, so two calls in the
            // same millisecond cannot pick one name. If "5/1000-3.txt" is taken in the list or on
            // disk, time steps to 1001 and the name becomes "1001-3.txt", and so on until it is
            // free.
            synchronized(list) {
                var time = System.currentTimeMillis()
                while (list.contains(roomId.toString() + "/" + name) || File(path + name).exists()) name = (++time).toString() + "-" + type + ".txt"
                list.addFirst(roomId.toString() + "/" + name)
            }
            // The write happens outside the lock; the earlier reservation in list keeps other
            // callers off this name before the file exists.
            FileUtil.saveToFile(logStr, File(path + name), "utf-8")
            it.onNext(true)
            it.onCompleted()
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({

                }, {

                })
    }

    @JvmStatic
    fun chatlog(logStr: String, uid: Long?, type: Int, msgType: Int) {
        if (uid == null) {
            return
        }
        // Same scheme as log, but keyed by uid under chatLogPath, and msgType is part of the name,
        // such as "1000-2-7.txt".
        Observable.unsafeCreate<Boolean> {
            val path = chatLogPath + uid + "/"
            var name = System.currentTimeMillis().toString() + "-" + type + "-" + msgType + ".txt"
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            synchronized(chatList) {
                var time = System.currentTimeMillis()
                while (chatList.contains(uid.toString() + "/" + name) || File(path + name).exists()) name = (++time).toString() + "-" + type + "-" + msgType + ".txt"
                chatList.addFirst(uid.toString() + "/" + name)
            }
            FileUtil.saveToFile(logStr, File(path + name), "utf-8")
            it.onNext(true)
            it.onCompleted()
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({

                }, {

                })
    }

    @JvmStatic
    fun groupLog(logStr: String, type: Int) {
        // Every group file shares one folder, so groupList holds bare file names without an id
        // prefix.
        Observable.unsafeCreate<Boolean> {
            val path = groupLogPath
            var name = System.currentTimeMillis().toString() + "-" + type + ".txt"
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            synchronized(groupList) {
                var time = System.currentTimeMillis()
                while (groupList.contains(name) || File(path + name).exists()) name = (++time).toString() + "-" + type + ".txt"
                groupList.addFirst(name)
            }
            FileUtil.saveToFile(logStr, File(path + name), "utf-8")
            it.onNext(true)
            it.onCompleted()
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({

                }, {

                })
    }

    @JvmStatic
    fun matrixLog(logStr: String) {
        // Appends one line by loading the whole file and saving old content plus the new line, so
        // each call costs the full file size.
        Observable.unsafeCreate<Boolean> {
            val path = LiveLogUtils.matrixLogPath + "matrix_log" +
                    ".txt"
            // Locking on the object serialises this read-modify-write with matrixFpsLog, so
            // concurrent appends cannot overwrite each other.
            synchronized(LiveLogUtils) {
                val old: String? = FileUtil.loadStrFromFile(File(path), UTF_8.name())
                // A null load result starts the file with just this line.
                val log = if (old != null)
                    old + logStr + "\n"
                else
                    "" + logStr + "\n"
                FileUtil.saveToFile(log, File(path), "utf-8")
            }
            it.onNext(true)
            it.onCompleted()
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({

                }, {

                })
    }

    @JvmStatic
    fun matrixFpsLog(logStr: String) {
        Observable.unsafeCreate<Boolean> {
            // Writes to matrix_log_fps.txt but shares the object lock with matrixLog.
            val path = LiveLogUtils.matrixLogPath + "matrix_log" +
                    "_fps" +
                    ".txt"
            synchronized(LiveLogUtils) {
                val old: String? = FileUtil.loadStrFromFile(File(path), UTF_8.name())
                val log = if (old != null)
                    old + logStr + "\n"
                else
                    "" + logStr + "\n"
                FileUtil.saveToFile(log, File(path), "utf-8")
            }
            it.onNext(true)
            it.onCompleted()
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({

                }, {

                })
    }

    /**
     * fileName is relative to logPath, such as "5/1000-3.txt" as recorded in list. There is no
     * subscribeOn, so the read runs on the subscribing thread and only delivery moves to the main
     * thread.
     */
    fun getLog(fileName: String): Observable<String> {
        return Observable.unsafeCreate<String> {
            val path = logPath + fileName
            val log = FileUtil.loadStrFromFile(File(path), UTF_8.name())
            it.onNext(log)
            it.onCompleted()
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * fileName is relative to chatLogPath, such as "uid/name" as recorded in chatList.
     */
    fun getChatLog(fileName: String): Observable<String> {
        return Observable.unsafeCreate<String> {
            val path = chatLogPath + fileName
            val log = FileUtil.loadStrFromFile(File(path), UTF_8.name())
            it.onNext(log)
            it.onCompleted()
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * fileName is a bare name in groupLogPath, matching groupList entries.
     */
    fun getGroupLog(fileName: String): Observable<String> {
        return Observable.unsafeCreate<String> {
            val path = groupLogPath + fileName
            val log = FileUtil.loadStrFromFile(File(path), UTF_8.name())
            it.onNext(log)
            it.onCompleted()
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The name lists are emptied before the folders go, so later writes do not skip names for
     * deleted files. Group and matrix files are left in place.
     */
    fun delete() {
        Observable.unsafeCreate<Any> {
            synchronized(list) { list.clear() }
            synchronized(chatList) { chatList.clear() }
            synchronized(groupList) { groupList.clear() }
            CacheUtils.deleteDir(File(logPath))
            CacheUtils.deleteDir(File(chatLogPath))
            synchronized(longLinkList) { longLinkList.clear() }
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({

                }, {

                })
    }

    /**
     * Skips the channel "me-live-gchat". Each entry is data, a newline, "time:" with the current
     * HH:mm:ss:SSS, then "    status:" and the status; a null data or status is written as "null"
     * by the string concatenation.
     */
    fun addLongLinkError(data: String?, status: Int?, channel_id: String?) {
        if (channel_id != "me-live-gchat" && isLiveLogSave)
            synchronized(longLinkList) { longLinkList.add(data + "\ntime:" + DateUtils.getDateTime(System.currentTimeMillis(), "HH:mm:ss:SSS") + "    status:" + status) }
    }

  /**
   * These start-time methods have empty bodies, and addStartTimeLog ignores its arguments.
   */
  fun saveStartTimeLog() {}

    @JvmStatic
    fun addStartTimeLog(any: Any, time: Long) {
    }

  fun stopStartTimeLog() {}

}
