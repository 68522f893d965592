package com.global.base.json;

import com.global.base.json.family.FamilyBaseInfoJson;
import com.global.base.json.live.ChatGroupJson;

import java.util.ArrayList;

/**
 * A page of items of type T. more and offset drive paging; jump and feedback_url come with the
 * quick login list; group and family come with the share list; id is the member id a search matched
 * exactly (the at-friend list). Absent fields stay null.
 */
public class BaseDataJson<T> {
    public ArrayList<T> list;
    public Boolean more;
    public Long offset;
    public Long id;
    public String jump;
    public String feedback_url;
    public ChatGroupJson group;
    public FamilyBaseInfoJson family;
}
