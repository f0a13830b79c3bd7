package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.utils.LocalDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a song's file from its URL into the app's temp folder on external storage (where
 * DownloadsFragment looks) and, once the file is whole, records the download in the database. A
 * failed download leaves neither file nor record. Either way the user is told with a Toast.
 */
public class DownloadTask extends AsyncTask<String, String, Boolean> {

    private static final OkHttpClient client = new OkHttpClient();

    private Context context;
    private Song song;

    public DownloadTask(Context context, Song song) {
        this.context = context.getApplicationContext();
        this.song = song;
    }

    /** Where a song's download is kept: {@code <external storage>/<app_name>/temp/<id>.mp3}. */
    public static File fileOf(Context context, Song song) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)
                + File.separator + "temp" + File.separator + song.getId() + ".mp3");
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        File file = fileOf(context, song);
        Request request = new Request.Builder().url(song.getUrl()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code());
            }
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            song.setPath(file.getAbsolutePath());
            new LocalDatabase(context).addDownload(song);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            song.setPath(null);
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Toast.makeText(context, done ? R.string.row_downloaded : R.string.row_download_failed,
                Toast.LENGTH_SHORT).show();
    }
}
