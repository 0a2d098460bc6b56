/*
 * Stores device records in tb_lorriro and turns the rows into DevInfo and GroupBean objects. Reads
 * pass raw SQL to rawQuery, and index-based cursor readers convert the results, so each reader
 * depends on the column order of the select that feeds it. Writes go through execData, which
 * reports failure as false instead of throwing. The static helpers take a helper instance as an
 * argument and use its shared connection.
 */
package com.lorriro.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bean.DevInfo;
import com.lorriro.bean.GroupBean;
import com.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the single table tb_lorriro. One connection is opened in the constructor and every query
 * reuses it until destroy() closes it.
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {
    public static final String TAG = "SQLiteDBHelper";
    private static final String DB_NAME = "db_vg200";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file to choose
     * between onCreate and onUpgrade.
     */
    private static final int VERSION = 1;

    private SQLiteDatabase dbConn = null;

    public SQLiteDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        // Opening the database here runs onCreate or onUpgrade at once when needed, and execData
        // later writes through this same handle.
        dbConn = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogOut.v(TAG, "[onCreate] database=" + DB_NAME + " version=" + VERSION);
        //dev_type 设备类型
        db.execSQL("create table if not exists tb_lorriro(" +
                "_id integer primary key autoincrement," +
                "dev_type," +
                "dev_name," +
                "dev_sn," +
                "dev_username," +
                "dev_password," +
                "dev_port," +
                "dev_num," +
                "dev_current_stream_type," +
                "dev_playback_stream_type," +
                "dev_protocal)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogOut.v(TAG, "[onUpgrade] newVersion= " + newVersion + " oldVersion=" + oldVersion);
        // Only the step from version 1 to 2 is handled; any other pair of versions leaves the
        // schema unchanged.
        if (newVersion == 2 && oldVersion == 1) {//表字段升级
            db.execSQL("ALTER TABLE tb_lorriro ADD COLUMN dev_protocal INTEGER default '32'");
        }
    }

    /**
     * The caller owns the returned cursor and must close it, as readDevInfo and isExistedDev do.
     */
    public Cursor selectCursor(String strsql, String[] selectArgs) {

        return dbConn.rawQuery(strsql, selectArgs);
    }

    /**
     * Reads column 0 of the first row as an int, so it expects a single-value query such as select
     * count(*) that yields at least one row; the cursor is closed before returning.
     */
    public int selectCount(String strsql, String[] selectArgs) {
        int nCount = 0;
        Cursor cursor = dbConn.rawQuery(strsql, selectArgs);
        if (cursor != null) {
            cursor.moveToFirst();
            nCount = cursor.getInt(0);
            cursor.close();
        }
        return nCount;
    }

    public List<GroupBean> selectList(String strsql, String[] selectArgs) {
        Cursor cursor = dbConn.rawQuery(strsql, selectArgs);
        return cursorToList(cursor);
    }


    /**
     * Builds one GroupBean per row, taking the id from column 0 and the title from column 1, so
     * the query must select those two first; the cursor is consumed to the end and closed.
     */
    public List<GroupBean> cursorToList(Cursor cursor) {
        List<GroupBean> lst = new ArrayList<GroupBean>();
        while (cursor.moveToNext()) {
            GroupBean map = new GroupBean();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                map.setId(cursor.getInt(0));
                map.setTitle(cursor.getString(1));
            }
            lst.add(map);
        }
        cursor.close();
        return lst;
    }

    /**
     * Any exception from execSQL is printed and turned into false, so callers learn only whether
     * the statement failed, never why.
     */
    public boolean execData(String sql, Object[] bindArgs) // execSQL
    {
        boolean bRet = true;
        try {
            dbConn.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }

        return bRet;
    }

    public void destroy() {
        if (dbConn != null) {
            dbConn.close();
        }
    }

    /**
     * The cursor indexes below must follow this select order: 0 type, 1 name, 2 serial, 3
     * username, 4 password, 5 preview stream, 6 playback stream, 7 port, 8 protocol. Null is
     * returned when the cursor is null or holds no row for _id.
     */
    public static DevInfo readDevInfo(SQLiteDBHelper db, int _id) {
        Cursor cursor = db.selectCursor("select dev_type,dev_name,dev_sn,dev_username,dev_password,dev_current_stream_type,dev_playback_stream_type,dev_port,dev_protocal from tb_lorriro where _id=?",
                new String[]{String.valueOf(_id)});
        DevInfo devinfo = null;
        if (cursor == null) {
            devinfo = null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
        } else {
            // The DevInfo constructor takes select columns 0 to 6; port and protocol are then set
            // from columns 7 and 8.
            devinfo = new DevInfo(_id, cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
            devinfo.setPort(cursor.getInt(7));
            devinfo.setProtocalType(cursor.getInt(8));
            cursor.close();
        }
        return devinfo;
    }

    /**
     * _id is left to autoincrement. The order of the arguments must match the column list; for
     * example, the sixth placeholder is dev_port from getPort and the seventh is dev_num from
     * getChannelNum.
     */
    public boolean addNewDevToDB(DevInfo lst) {
        LogOut.v(TAG, "[addNewDevToDB] getProtocalType = " + lst.getProtocalType());
        boolean bRet = execData("insert into tb_lorriro(dev_type,dev_name,dev_sn,dev_username,dev_password,dev_port,dev_num,dev_current_stream_type,dev_playback_stream_type,dev_protocal) values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{lst.getDevType(),
                        lst.getDevName(), lst.getDevSerial(), lst.getDevUsername(), lst.getDevPassword(),
                        lst.getPort(), lst.getChannelNum(),
                        lst.getDevPreviewType(), lst.getDevPlaybackType(), lst.getProtocalType()});

        return bRet;
    }

    /**
     * Overwrites every device column of the row whose _id equals lst.getId(). It returns false
     * only when execData caught an exception, so an update that matches no row still returns true.
     */
    public boolean updateDevToDB(DevInfo lst) {
        boolean bRet = execData("update tb_lorriro set dev_type=?,dev_name=?,dev_sn=?,dev_port=?,dev_username=?,dev_password=?,dev_num=?,dev_current_stream_type=?,dev_playback_stream_type=?,dev_protocal=? where _id=?",
                new Object[]{lst.getDevType(), lst.getDevName(), lst.getDevSerial(), lst.getPort(),
                        lst.getDevUsername(), lst.getDevPassword(), lst.getChannelNum(),
                        lst.getDevPreviewType(), lst.getDevPlaybackType(), lst.getProtocalType(), lst.getId()});

        return bRet;
    }

    /**
     * Same as updateDevToDB except that dev_num is not written and keeps its stored value; the row
     * is chosen by lst.getId().
     */
    public static boolean saveDevInfo(SQLiteDBHelper db, int _id, DevInfo lst) {
        boolean bRet = db.execData("update tb_lorriro set dev_type=?,dev_name=?,dev_sn=?,dev_port=?,dev_username=?,dev_password=?,dev_current_stream_type=?,dev_playback_stream_type=?,dev_protocal=? where _id=?",
                new Object[]{lst.getDevType(),
                        lst.getDevName(), lst.getDevSerial(), lst.getPort(), lst.getDevUsername(), lst.getDevPassword(),
                        lst.getDevPreviewType(), lst.getDevPlaybackType(), lst.getProtocalType(), lst.getId()});
        return bRet;
    }

    public ArrayList<GroupBean> selectDeviceList(String strsql, String[] selectArgs) {
        Cursor cursor = dbConn.rawQuery(strsql, selectArgs);
        return cursorToDevInfoList(cursor);
    }

    /**
     * The branches map select positions to fields in the column order of queryGroupBeans. For
     * example, the row (5, 1, "cam", ...) gives a group with id 5 and title "cam" whose DevInfo
     * has type 1 and name "cam". Each row gets its own GroupBean and DevInfo, and the cursor is
     * closed at the end.
     */
    public ArrayList<GroupBean> cursorToDevInfoList(Cursor cursor) {
        ArrayList<GroupBean> groupData = new ArrayList<GroupBean>();
        while (cursor.moveToNext()) {
            GroupBean group = new GroupBean();
            DevInfo devInfo = new DevInfo();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (0 == i) {
                    group.setId(cursor.getInt(i));
                } else if (2 == i) {
                    devInfo.setDevName(cursor.getString(i));
                    group.setTitle(cursor.getString(i));
                } else if (3 == i) {
                    devInfo.setDevSerial(cursor.getString(i));
                } else if (4 == i) {
                    devInfo.setDevUsername(cursor.getString(i));
                } else if (1 == i) {
                    devInfo.setDevType(cursor.getInt(i));
                } else if (5 == i) {
                    devInfo.setDevPassword(cursor.getString(i));
                } else if (6 == i) {
                    devInfo.setPort(cursor.getInt(i));
                } else if (7 == i) {
                    devInfo.setChannelNum(cursor.getInt(i));
                } else if (8 == i) {
                    devInfo.setDevPreviewType(cursor.getInt(i));
                } else if (9 == i) {
                    devInfo.setDevPlaybackType(cursor.getInt(i));
                } else if (10 == i) {
                    devInfo.setProtocalType(cursor.getInt(i));
                }
                // This attaches the same DevInfo object on every column pass, so the group ends up
                // holding the fully filled instance.
                group.setDevInfo(devInfo);
            }
            groupData.add(group);
        }
        cursor.close();

        return groupData;
    }

    public static ArrayList<GroupBean> queryGroupBeans(SQLiteDBHelper db) {
        // The column order here is what cursorToDevInfoList's indexes rely on; ordering by
        // descending autoincrement _id lists the most recently inserted device first.
        return db.selectDeviceList("select _id, dev_type,dev_name,dev_sn,dev_username,dev_password,dev_port,dev_num,dev_current_stream_type,dev_playback_stream_type,dev_protocal from tb_lorriro order by _id desc", null);
    }

    /**
     * 判断设备名称是否存在数据库表中
     *
     * @return 未存在:0  | 存在name:1 | 存在SN:2
     */
    public int isExistedDev(String strDevName, String strSN) {
        int exist = 0;
        Log.i(TAG, "[isExistedDev] strDevName=" + strDevName + " strSN=" + strSN);
        // Only the existence of a row matters here; the selected columns are never read.
        Cursor cursorName = selectCursor("select dev_type,dev_name,dev_sn,dev_username,dev_password,dev_current_stream_type,dev_playback_stream_type ,dev_port from tb_lorriro where dev_name=?",
                new String[]{strDevName});
        // The name is checked first, so a match on both name and serial returns ERR_RENAME. The
        // serial is queried only when no name matches.
        if (cursorName.moveToFirst()) {
            cursorName.close();
            exist = Constant.ERR_RENAME;
        } else {
            cursorName.close();
            Cursor cursorSN = selectCursor("select dev_type,dev_name,dev_sn,dev_username,dev_password,dev_current_stream_type,dev_playback_stream_type ,dev_port from tb_lorriro where dev_sn=?",
                    new String[]{strSN});
            if (cursorSN.moveToFirst()) {
                cursorSN.close();
                exist = Constant.ERR_RESN;
            } else {
                cursorSN.close();
                // 0 means that neither the name nor the serial is stored yet.
                exist = 0;
            }
        }

        return exist;
    }

}
