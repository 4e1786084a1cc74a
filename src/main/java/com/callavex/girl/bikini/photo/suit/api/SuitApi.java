/*
 * Declares the Retrofit endpoints the app calls on its server. There is a POST carrying a string
 * map as its body, a GET keyed by package name, four POST calls returning the update check and the
 * suit, emoji and background lists, and four streamed zip downloads. Every method returns an
 * unexecuted Call, so the caller chooses between execute and enqueue.
 */
package com.callavex.girl.bikini.photo.suit.api;

import com.callavex.girl.bikini.photo.suit.model.AppJsonResponse;
import com.callavex.girl.bikini.photo.suit.model.AppUrlResponse;
import com.callavex.girl.bikini.photo.suit.model.BackgroundResponse;
import com.callavex.girl.bikini.photo.suit.model.EmojiResponse;
import com.callavex.girl.bikini.photo.suit.model.SuitResponse;
import com.callavex.girl.bikini.photo.suit.model.UpdateRecordsResponse;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface SuitApi {

    /**
     * The map is encoded by whatever converter the Retrofit instance is built with. Every path
     * here starts with a slash, so it resolves from the host root rather than from the base URL's
     * path.
     */
    @POST("/App_Url/GetAppUrl.php")
    Call<AppUrlResponse> getAppUrl(@Body HashMap<String, String> param);

    @GET("/playstore/json_file_my_app.php")
    Call<AppJsonResponse> getAppJson(@Query("id") String packageName);

    @POST("/Suit_App/GirlBikiniPhotoSuit/api/CheckUpdatedRecords.php")
    Call<UpdateRecordsResponse> getUpdateRecords();

    @POST("/Suit_App/GirlBikiniPhotoSuit/api/GetSuit.php")
    Call<SuitResponse> getSuits();

    @POST("/Suit_App/GirlBikiniPhotoSuit/api/GetEmoji.php")
    Call<EmojiResponse> getEmojis();

    @POST("/Suit_App/GirlBikiniPhotoSuit/api/GetBackGround.php")
    Call<BackgroundResponse> getBackgrounds();

    @GET("/Suit_App/GirlBikiniPhotoSuit/suit/suit.zip")
    @Streaming
    Call<ResponseBody> downloadSuitZip();
    @GET("/Suit_App/GirlBikiniPhotoSuit/emoji/emoji.zip")
    @Streaming
    Call<ResponseBody> downloadEmojiZip();
    @GET("/Suit_App/GirlBikiniPhotoSuit/background/background.zip")
    @Streaming
    Call<ResponseBody> downloadBackgroundZip();
    @GET("/Suit_App/GirlBikiniPhotoSuit/font/font.zip")
    @Streaming
    Call<ResponseBody> downloadFontZip();

}
