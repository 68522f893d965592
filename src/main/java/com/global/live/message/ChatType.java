/*
 * Holds the integer codes for chat message kinds. Most codes are the ids of the layout resources
 * named beside them, and a few are small literal numbers. Most kinds come in pairs, a plain one
 * and a SELF one, and each SELF code points at a separate self_ layout. Several codes share a
 * value, so a code alone cannot always tell two kinds apart.
 */
package com.global.live.message;

import com.global.live.app.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With SOURCE retention the compiler drops this annotation, so it only marks int values in source
 * and adds nothing at run time.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ChatType {
    /**
     * The car and props codes and TYPE_TIP_TEXT are literal numbers from 1001 to 1005, not layout
     * ids, and none of those five repeats another.
     */
    int TYPE_CAR = 1001;
    int TYPE_LIVE = 0;
    int TYPE_LINK = 0;
    int TYPE_TOPIC = 0;
    int TYPE_UGC = 0;
    int TYPE_USER = 0;
    int TYPE_PURE_LINK = 0;
    int TYPE_SELF_LIVE = 0;
    int TYPE_SELF_LINK = 0;
    int TYPE_SELF_TOPIC = 0;
    int TYPE_SELF_UGC = 0;
    int TYPE_SELF_REVIEW = 0;
    int TYPE_SELF_USER = 0;
    int TYPE_SELF_PURE_LINK = 0;
    int TYPE_SYSTEM_TIP = 0;
    int TYPE_PAPER_PLANE_UNCOVER = 0;
    int TYPE_SELF_PAPER_PLANE_UNCOVER = 0;
    int TYPE_POST = 0;
    int TYPE_SELF_POST = 0;
    int TYPE_PAPER_PLANE_HISTORY = 0;
    int TYPE_REVIEW = 0;
    int TYPE_REVOKE = 0;
    int TYPE_SELF_REVOKE = 0;
    int TYPE_PROPS = 1003;
    int TYPE_SELF_CAR = 1002;
    int TYPE_SELF_PROPS = 1004;
    /**
     * From here the value of a code is the id of the layout resource it names, so renaming or
     * deleting that layout changes or breaks the code.
     */
    int TYPE_TEXT = R.layout.view_item_chat_txt;
    /**
     * The _NEW text codes point at separate _new layouts, so they differ in value from TYPE_TEXT
     * and TYPE_SELF_TEXT.
     */
    int TYPE_TEXT_NEW = R.layout.view_item_chat_txt_new;
    int TYPE_SELF_TEXT = R.layout.view_item_chat_self_txt;
    int TYPE_SELF_TEXT_NEW = R.layout.view_item_chat_self_txt_new;
    int TYPE_IMAGE= R.layout.view_item_chat_image;
    int TYPE_SELF_IMAGE=R.layout.view_item_chat_self_image;
    int TYPE_TIP_TEXT=1005;
    int TYPE_OP =R.layout.view_item_chat_op;
    int TYPE_SELF_OP=R.layout.view_item_chat_self_op;
    int TYPE_VOICE=R.layout.view_item_chat_voice;
    int TYPE_SELF_VOICE=R.layout.view_item_chat_self_voice;
    int TYPE_VOICE_TIP=R.layout.view_item_chat_voice_tip;
    int TYPE_SELF_VOICE_TIP=R.layout.view_item_chat_self_voice_tip;
    int TYPE_IMAGE_TEXT = R.layout.view_item_chat_image_text;
    int TYPE_SYSTEM= R.layout.view_item_chat_system;
    int TYPE_GIFT = R.layout.view_item_chat_gift;
    int TYPE_SELF_GIFT = R.layout.view_item_chat_self_gift;
    int TYPE_SP = R.layout.view_item_chat_sp;
    int TYPE_SELF_SP = R.layout.view_item_chat_self_sp;
    /**
     * TYPE_TIP_TEXT_SELF is a layout id, while its plain partner TYPE_TIP_TEXT above is the
     * literal 1005.
     */
    int TYPE_TIP_TEXT_SELF = R.layout.view_item_chat_self_tip_txt;
    int TYPE_CP = R.layout.view_item_chat_cp_invite;
    int TYPE_CP_SELF = R.layout.view_item_chat_self_cp_invite;
    int TYPE_WELCOME = R.layout.view_item_chat_welcome;
    int TYPE_SELF_WELCOME = R.layout.view_item_chat_self_welcome;
    /**
     * The value is the id of the unsupport layout, whatever the constant's name suggests.
     */
    int TYPE_SUPPORT=R.layout.view_item_chat_unsupport;
    int TYPE_LEVEL = R.layout.view_item_chat_level;
    int TYPE_TIME = R.layout.view_item_chat_timeline;
    int TYPE_SYS_STATUS = R.layout.view_item_chat_sys_status;
    int TYPE_UPGRADE_VERSION = R.layout.view_item_chat_upgrade_version;
    /**
     * The share and apply family PK codes point at the same layout, so TYPE_SHARE_FAMILY_PK equals
     * TYPE_APPLY_FAMILY_PK and the two cannot be told apart by value.
     */
    int TYPE_SHARE_FAMILY_PK = R.layout.view_item_chat_family_pk_group;
    /**
     * In the same way TYPE_SELF_SHARE_FAMILY_PK equals TYPE_SELF_APPLY_FAMILY_PK.
     */
    int TYPE_SELF_SHARE_FAMILY_PK = R.layout.view_item_chat_self_family_pk_group;
    int TYPE_APPLY_FAMILY_PK = R.layout.view_item_chat_family_pk_group;
    int TYPE_SELF_APPLY_FAMILY_PK = R.layout.view_item_chat_self_family_pk_group;
    /**
     * The FAMINLY_PK_START pair points at the share_family_pk layouts, which are separate from the
     * family_pk_group layouts above.
     */
    int TYPE_FAMINLY_PK_START = R.layout.view_item_chat_share_family_pk;
    int TYPE_SELF_FAMINLY_PK_START = R.layout.view_item_chat_self_share_family_pk;
    int TYPE_LUDO_INVITE = R.layout.view_item_chat_ludo_invite;
    int TYPE_SELF_LUDO_INVITE = R.layout.view_item_self_chat_ludo_invite;
    int TYPE_GAME_INVITE = R.layout.view_item_chat_game_invite;
    int TYPE_SELF_GAME_INVITE = R.layout.view_item_self_chat_game_invite;
    int TYPE_GUIDE_PROFILE = R.layout.view_item_chat_guide_profile;
    int TYPE_JUMP_TIP = R.layout.view_item_chat_jump_tip;
    int TYPE_SHUT = R.layout.view_item_chat_shut;
    int TYPE_MATCH_PROFILE = R.layout.view_item_chat_profile;
    int TYPE_INVITE_ROOM = R.layout.view_item_chat_invite_room;
    int TYPE_SELF_INVITE_ROOM = R.layout.view_item_chat_self_invite_room;
    int TYPE_INVITE_CHAT_GROUP = R.layout.view_item_chat_invite_chat_group;
    int TYPE_SELF_INVITE_CHAT_GROUP = R.layout.view_item_chat_self_invite_chat_group;
    int TYPE_INVITE_DRESS_ROOM = R.layout.view_item_chat_invite_dress_room;
    int TYPE_SELF_INVITE_DRESS_ROOM = R.layout.view_item_self_chat_invite_dress_room;
    int TYPE_SEND_PARTY = R.layout.view_item_chat_send_party;
    int TYPE_SELF_SEND_PARTY = R.layout.view_item_chat_self_send_party;
    int TYPE_SHARE_DYNAMIC = R.layout.view_item_share_dynamic;
    int TYPE_SELF_SHARE_DYNAMIC = R.layout.view_item_self_share_dynamic;
    /**
     * One layout serves text on both sides, so this code has no SELF partner.
     */
    int TYPE_TEXT_BOTH_SIDES = R.layout.view_item_chat_txt_both_sides;
    /**
     * The PRO_ codes point at pro_ layouts, not view_item_chat_ ones.
     */
    int PRO_SYSTEM = R.layout.pro_view_item_system;
    int PRO_SYSTEM_BUTTON = R.layout.pro_view_item_system_button;
    //lt互动
    int TYPE_SELF_TEXT_INTERACTION = R.layout.view_item_chat_self_interaction;
    int TYPE_TEXT_INTERACTION = R.layout.view_item_chat_interaction;
    int TYPE_TEXT_INTERACTION_TIP = R.layout.view_item_chat_interaction_tip;
    int TYPE_SELF_TEXT_INTERACTION_TIP = R.layout.view_item_chat_self_interaction_tip;
    //骰子
    int TYPE_TEXT_START_DICE = R.layout.view_item_chat_start_dice;
    int TYPE_SELF_TEXT_START_DICE = R.layout.view_item_chat_self_start_dice;
    /**
     * Here SELF sits after TEXT in the name, and its layout is the self dice layout. No plain
     * partner of this form exists.
     */
    int TYPE_TEXT_SELF_DICE = R.layout.view_item_chat_self_dice;
    int TYPE_TEXT_DICE_QUESTION = R.layout.view_item_chat_dice_question;
    int TYPE_TEXT_SELF_DICE_QUESTION = R.layout.view_item_chat_self_dice_question;
    int TYPE_TEXT_SYSTEM_DICE = R.layout.view_item_chat_system_dice;
    /**
     * A single code with no SELF partner.
     */
    int TYPE_TEXT_SPECIAL_IDENTIFY = R.layout.view_item_chat_special_identify;
}
