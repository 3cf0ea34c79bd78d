/*
 * Opens an SQLCipher database file named Enterprise.db at schema version 2 and builds its tables
 * from bean classes through TableSqlBuilder. A new database gets all four tables in onCreate, and
 * an older one is brought to version 2 by onUpgrade.
 */
package com.elrevex.enterprisehouse100.database;

import android.content.Context;
import android.util.Log;

import com.elrevex.enterprisehouse100.car.bean.CarAddress;
import com.elrevex.enterprisehouse100.car.bean.CarHisAddress;
import com.elrevex.enterprisehouse100.car.bean.GenerationTaxi;
import com.elrevex.enterprisehouse100.car.city.CarCity;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EnterpriseDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "Enterprise.db";
    /**
     * Raising this number makes the helper call onUpgrade with the new value as i1, so the switch
     * there needs a matching case.
     */
    private static final int DB_VERSION = 2;

    public EnterpriseDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        // SQLCipher needs its native libraries loaded before any database is opened, so they are
        // loaded here, before any open.
        SQLiteDatabase.loadLibs(context);

        Log.i("MyDBHelp", "MyDBHelp(this)");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i("MyDBHelp", "MyDBHelp --- onCreate()");

        //创建表
        sqLiteDatabase.execSQL(TableSqlBuilder.createTableSql(GenerationTaxi.class));
        sqLiteDatabase.execSQL(TableSqlBuilder.createTableSql(CarAddress.class));
        sqLiteDatabase.execSQL(TableSqlBuilder.createTableSql(CarCity.class));
        sqLiteDatabase.execSQL(TableSqlBuilder.createTableSql(CarHisAddress.class));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        Log.i("MyDBHelp", "MyDBHelp --- onUpgrade()");

        // Only the target version i1 is checked and the old version i is ignored. For a target of
        // 2, the three tables other than GenerationTaxi are created; any other target adds
        // nothing.
        switch (i1){
            case 2://车的数据库添加
                sqLiteDatabase.execSQL(TableSqlBuilder.createTableSql(CarAddress.class));
                sqLiteDatabase.execSQL(TableSqlBuilder.createTableSql(CarCity.class));
                sqLiteDatabase.execSQL(TableSqlBuilder.createTableSql(CarHisAddress.class));
                break;
        }

    }
}
