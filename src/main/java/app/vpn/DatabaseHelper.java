/*
 * Opens house_ads.db at schema version 1 and creates its two tables on first open.
 */
package app.vpn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The house-ad tables that MySetting2 rebuilds from "ad_content". */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "house_ads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE myBanner (id TEXT, pn TEXT, imgUrl TEXT, pn_ TEXT, pn_check TEXT)");
        // All columns are TEXT with no key or uniqueness rule, so duplicate ids are accepted.
        db.execSQL("CREATE TABLE myInterstitial (id TEXT, pn TEXT, imgUrl TEXT, pn_ TEXT, pn_check TEXT, title TEXT, content TEXT, btnOK TEXT, btnCancel TEXT)");
    }

    /**
     * The version stays 1, so this never runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
