/*
 * Retrofit service that streams a file from an absolute URL given per call. One variant sends an
 * HTTP Range header so the server can return only part of the file; the other fetches it whole.
 */
package pl.norvoria.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileDownloadService {
    @Streaming
    @GET()
    Call<ResponseBody> downloadFile(@Header("Range") String rangeHeader, @Url String url);

    @Streaming
    @GET()
    Call<ResponseBody> downloadFile(@Url String url);
}
