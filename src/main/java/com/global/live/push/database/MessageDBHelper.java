package com.global.live.push.database;

import android.content.Context;

import com.solvevio.common.base.BaseApplication;
import com.solvevio.db.AbsSQLiteOpenHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * The message database: private chat sessions and messages, fans. Tables are created per account
 * when first used, so this helper creates none itself.
 */
public class MessageDBHelper extends AbsSQLiteOpenHelper {

    private static final String NAME = "x_message.db";
    private static final int VERSION = 1;

    private static volatile MessageDBHelper instance;

    private MessageDBHelper(Context context) {
        super(context, NAME, VERSION);
    }

    public static SQLiteDatabase getDatabase() {
        if (instance == null) {
            synchronized (MessageDBHelper.class) {
                if (instance == null) {
                    instance = new MessageDBHelper(BaseApplication.getAppContext());
                }
            }
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
