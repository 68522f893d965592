/*
 * Packs the arguments of each room singing call into a fresh JSONObject and passes it to the
 * SongService method of the same name, returning its Observable untouched. Most calls are keyed by
 * room_id. Queue calls add sid, rush round calls add the rush_id and round pair, and PK calls
 * often add a member's mid. Non-null parameters are always written. The lazily created service is
 * the only state, and every call on an instance shares it.
 */
package com.global.live.api.song

import com.global.base.json.EmptyJson
import com.global.base.json.live.PkSongMsgJson
import com.global.base.json.live.SongNumChangeJson
import com.global.base.json.song.ChooseSongJson
import com.global.base.json.song.PkSongListJson
import com.global.base.json.song.SearchSongJson

import com.solvevio.network.HttpEngine2
import org.json.JSONObject
import rx.Observable

/**
 * Builds the JSON bodies of the room singing endpoints (song queue, rush rounds, song PK).
 * JSONObject.put drops a key whose value is null, so a null argument is left out of the body.
 */
class SongApi {

    /**
     * The service is created on the first call through any method, guarded by the default
     * synchronized lazy, and then reused by this instance.
     */
    private val service: SongService by lazy {
        HttpEngine2.createAPI(SongService::class.java)
    }

    /**
     * Songs of a list: from picks which (history, mine, the song list...).
     */
    fun songList(room_id: Long?, offset: Int, from: Int): Observable<SearchSongJson> {
        // offset is an Int here, unlike the Long cursors in PostApi, and from is always sent. For
        // example, songList(7L, 0, 1) sends {"room_id":7,"offset":0,"from":1}.
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("offset", offset)
        json.put("from", from)
        return service.songList(json)
    }

    fun songSearch(room_id: Long?, content: String?, offset: Int): Observable<SearchSongJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        // A null content drops the key, leaving only room_id and offset in the body.
        json.put("content", content)
        json.put("offset", offset)
        return service.songSearch(json)
    }

    /**
     * Adds a song to the room's queue.
     */
    fun chooseSong(room_id: Long?, sid: Long?, from: Int): Observable<ChooseSongJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("sid", sid)
        json.put("from", from)
        return service.chooseSong(json)
    }

    /**
     * Moves a queued song to the top.
     */
    fun songUp(room_id: Long?, sid: Long?, mid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("sid", sid)
        json.put("mid", mid)
        return service.songUp(json)
    }

    /**
     * mid comes before room_id here, unlike most methods in this class. All the ids are Long?, so
     * swapped arguments still compile and send the values under the wrong keys.
     */
    fun deleteList(mid: Long?, room_id: Long?, sid: Long?, kind: Int): Observable<SongNumChangeJson> {
        val json = JSONObject()
        json.put("mid", mid)
        json.put("room_id", room_id)
        json.put("sid", sid)
        json.put("kind", kind)
        return service.deleteList(json)
    }

    /**
     * The singer finished the song.
     */
    fun end(room_id: Long?, sid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("sid", sid)
        return service.end(json)
    }

    /**
     * is_rush is a non-null Int and is always present in the body.
     */
    fun heartbeat(room_id: Long?, is_rush: Int): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("is_rush", is_rush)
        return service.heartbeat(json)
    }

    /**
     * type is the only non-null value and is always sent. rush_id, round and singer_mid are each
     * dropped when null, so the body may carry only room_id and type.
     */
    fun light(room_id: Long?, type: Long, rush_id: Long?, round: Long?, singer_mid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("type", type)
        json.put("rush_id", rush_id)
        json.put("round", round)
        json.put("singer_mid", singer_mid)
        return service.light(json)
    }

    fun singerScore(room_id: Long?, sid: Long?, scores: JSONObject?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("sid", sid)
        // scores is nested as a JSON object under "scores" and is not flattened into the top-level
        // body; a null object drops the key.
        json.put("scores", scores)
        return service.singerScore(json)
    }

    /**
     * Sends the sid together with the rush_id and round pair, the same pair that rushToSing,
     * rushEnd and light also send.
     */
    fun singerSingRatio(room_id: Long?, sid: Long?, rush_id: Long?, round: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("sid", sid)
        json.put("rush_id", rush_id)
        json.put("round", round)
        return service.singerSingRatio(json)
    }

    fun rushBegin(room_id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        return service.rushBegin(json)
    }

    /**
     * Grabs the microphone in a rush round; the reply carries the song url.
     */
    fun rushToSing(room_id: Long?, rush_id: Long?, round: Long?): Observable<JSONObject> {
        // Unlike the other calls here, the reply is a raw JSONObject, so callers read its fields
        // by key.
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("rush_id", rush_id)
        json.put("round", round)
        return service.rushToSing(json)
    }

    fun rushEnd(room_id: Long?, rush_id: Long?, round: Long?, reason: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("rush_id", rush_id)
        json.put("round", round)
        // reason is a Long? and is omitted when null, so rushEnd can send a body without a reason
        // key.
        json.put("reason", reason)
        return service.rushEnd(json)
    }

    fun pkApplyMic(room_id: Long?, target_mid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("target_mid", target_mid)
        return service.pkApplyMic(json)
    }

    fun pkSongList(room_id: Long?): Observable<PkSongListJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        return service.pkSongList(json)
    }

    fun pkChooseSong(room_id: Long?, sid: Long?, from: Int): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("sid", sid)
        json.put("from", from)
        return service.pkChooseSong(json)
    }

    fun pkCancelSong(room_id: Long?, sid: Long?, mid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("sid", sid)
        json.put("mid", mid)
        return service.pkCancelSong(json)
    }

    fun pkSongBegin(room_id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        return service.pkSongBegin(json)
    }

    fun pkSongVote(room_id: Long?, mid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("mid", mid)
        return service.pkSongVote(json)
    }

    fun pkSongFinish(room_id: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        return service.pkSongFinish(json)
    }

    /**
     * Takes mid first and room_id second, like deleteList. pkCancelSong takes the same three ids
     * in room_id, sid, mid order.
     */
    fun pkSkipSong(mid: Long?, room_id: Long?, sid: Long?): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("mid", mid)
        json.put("room_id", room_id)
        json.put("sid", sid)
        return service.pkSkipSong(json)
    }

    fun pkScoreDetail(room_id: Long?): Observable<PkSongMsgJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        return service.pkScoreDetail(json)
    }

    /**
     * Answers a seat-swap request: 1 accepts, 0 refuses.
     */
    fun pkReplyChange(room_id: Long?, mid: Long, status: Int): Observable<EmptyJson> {
        // mid is a non-null Long here, so the member whose request is being answered is always in
        // the body.
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("mid", mid)
        json.put("status", status)
        return service.pkReplyChange(json)
    }

    /**
     * Turns seat-swap requests off (1) or on (2).
     */
    fun pkCloseChange(room_id: Long?, status: Int): Observable<EmptyJson> {
        val json = JSONObject()
        json.put("room_id", room_id)
        json.put("status", status)
        return service.pkCloseChange(json)
    }
}
