/*
 * Declares one Retrofit POST call per SongApi method. Each takes the body SongApi builds and
 * returns an Observable of its reply type. The companion holds the path constants, named exactly
 * like the methods, and each @POST reads the constant with its own name. Seventeen of the
 * twenty-four calls reply with EmptyJson. Only songList, songSearch, chooseSong, deleteList,
 * rushToSing, pkSongList and pkScoreDetail return something else.
 */
package com.global.live.api.song

import com.global.base.json.EmptyJson
import com.global.base.json.live.PkSongMsgJson
import com.global.base.json.live.SongNumChangeJson
import com.global.base.json.song.ChooseSongJson
import com.global.base.json.song.PkSongListJson
import com.global.base.json.song.SearchSongJson

import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * Retrofit service behind SongApi. The paths follow the song module's /live/song/upload_song:
 * /live/song/ and the method name in snake case.
 */
interface SongService {
    companion object {
        const val songList = "/live/song/song_list"
        const val songSearch = "/live/song/song_search"
        const val chooseSong = "/live/song/choose_song"
        const val songUp = "/live/song/song_up"
        const val deleteList = "/live/song/delete_list"
        const val end = "/live/song/end"
        const val heartbeat = "/live/song/heartbeat"
        const val light = "/live/song/light"
        const val singerScore = "/live/song/singer_score"
        const val singerSingRatio = "/live/song/singer_sing_ratio"
        const val rushBegin = "/live/song/rush_begin"
        const val rushToSing = "/live/song/rush_to_sing"
        const val rushEnd = "/live/song/rush_end"
        const val pkApplyMic = "/live/song/pk_apply_mic"
        const val pkSongList = "/live/song/pk_song_list"
        const val pkChooseSong = "/live/song/pk_choose_song"
        const val pkCancelSong = "/live/song/pk_cancel_song"
        const val pkSongBegin = "/live/song/pk_song_begin"
        const val pkSongVote = "/live/song/pk_song_vote"
        const val pkSongFinish = "/live/song/pk_song_finish"
        const val pkSkipSong = "/live/song/pk_skip_song"
        const val pkScoreDetail = "/live/song/pk_score_detail"
        const val pkReplyChange = "/live/song/pk_reply_change"
        const val pkCloseChange = "/live/song/pk_close_change"
    }

    /**
     * songList and songSearch share SearchSongJson, so list results and search results come back
     * in one shape.
     */
    @POST(songList)
    fun songList(@Body body: JSONObject): Observable<SearchSongJson>

    @POST(songSearch)
    fun songSearch(@Body body: JSONObject): Observable<SearchSongJson>

    @POST(chooseSong)
    fun chooseSong(@Body body: JSONObject): Observable<ChooseSongJson>

    @POST(songUp)
    fun songUp(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * deleteList replies with SongNumChangeJson instead of EmptyJson, so its caller gets data back
     * after the removal.
     */
    @POST(deleteList)
    fun deleteList(@Body body: JSONObject): Observable<SongNumChangeJson>

    @POST(end)
    fun end(@Body body: JSONObject): Observable<EmptyJson>

    @POST(heartbeat)
    fun heartbeat(@Body body: JSONObject): Observable<EmptyJson>

    @POST(light)
    fun light(@Body body: JSONObject): Observable<EmptyJson>

    @POST(singerScore)
    fun singerScore(@Body body: JSONObject): Observable<EmptyJson>

    @POST(singerSingRatio)
    fun singerSingRatio(@Body body: JSONObject): Observable<EmptyJson>

    @POST(rushBegin)
    fun rushBegin(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * This is the only call in this interface that replies with a raw JSONObject.
     */
    @POST(rushToSing)
    fun rushToSing(@Body body: JSONObject): Observable<JSONObject>

    @POST(rushEnd)
    fun rushEnd(@Body body: JSONObject): Observable<EmptyJson>

    @POST(pkApplyMic)
    fun pkApplyMic(@Body body: JSONObject): Observable<EmptyJson>

    @POST(pkSongList)
    fun pkSongList(@Body body: JSONObject): Observable<PkSongListJson>

    @POST(pkChooseSong)
    fun pkChooseSong(@Body body: JSONObject): Observable<EmptyJson>

    @POST(pkCancelSong)
    fun pkCancelSong(@Body body: JSONObject): Observable<EmptyJson>

    @POST(pkSongBegin)
    fun pkSongBegin(@Body body: JSONObject): Observable<EmptyJson>

    @POST(pkSongVote)
    fun pkSongVote(@Body body: JSONObject): Observable<EmptyJson>

    @POST(pkSongFinish)
    fun pkSongFinish(@Body body: JSONObject): Observable<EmptyJson>

    @POST(pkSkipSong)
    fun pkSkipSong(@Body body: JSONObject): Observable<EmptyJson>

    /**
     * pkScoreDetail replies with PkSongMsgJson, a type from the live json package and not the song
     * one.
     */
    @POST(pkScoreDetail)
    fun pkScoreDetail(@Body body: JSONObject): Observable<PkSongMsgJson>

    @POST(pkReplyChange)
    fun pkReplyChange(@Body body: JSONObject): Observable<EmptyJson>

    @POST(pkCloseChange)
    fun pkCloseChange(@Body body: JSONObject): Observable<EmptyJson>
}
