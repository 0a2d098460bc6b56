/*
 * Splits a flat DevInfo list into a two-level tree: entries with level 0 are parents, and entries
 * with level 1 are children matched by parentid. Both methods return new lists in input order.
 */
package com.lorriro.helper;

import com.bean.DevInfo;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * 遍历所有父节点
     */
    public static List<DevInfo> GetGroupList(List<DevInfo> lst) {
        List<DevInfo> mylist = new ArrayList<DevInfo>();
        if (null != lst) {
            for (int i = 0; i < lst.size(); i++) {
                DevInfo des = lst.get(i);
                if (des.level == 0)
                    mylist.add(des);
            }
            return mylist;

        } else
            return mylist;

    }

    /**
     * 通过父节点的id查找其所有下级节点
     */
    public static List<DevInfo> GetChildList(List<DevInfo> lst, String uid) {
        // Unlike GetGroupList, a null lst or a null uid throws NullPointerException here, while a
        // null parentid simply fails to match.
        List<DevInfo> mylist = new ArrayList<DevInfo>();
        for (int i = 0; i < lst.size(); i++) {
            DevInfo des = lst.get(i);
            if (des.level == 1) {
                if (uid.equals(des.parentid))
                    mylist.add(des);
            }
        }
        return mylist;
    }
}
