/*
 * Holds one song's server fields as strings, which the constructor sets once, plus a path that can
 * change. HomeLoadTask fills a Song from song JSON. DownloadTask sets path after the file is
 * written and clears it when the download fails. PlayerService plays path when it is non-empty,
 * else url.
 */
package app.models;

import java.io.Serializable;

/**
 * One song as the server lists it. path is set for a song that also has a local file.
 */
public class Song implements Serializable {

    /**
     * Duration, rates, views and downloads stay as the server's raw strings, so a caller that
     * needs numbers must parse them and handle text that is not numeric.
     */
    private String id, catId, categoryName, artist, url, imageBig, imageSmall, title, duration,
            description, totalRate, averageRating, totalViews, totalDownloads, path;

    /**
     * All fourteen parameters are Strings in positional order, so swapped arguments still compile.
     * path is not among them and starts as null.
     */
    public Song(String id, String catId, String categoryName, String artist, String url,
                String imageBig, String imageSmall, String title, String duration,
                String description, String totalRate, String averageRating, String totalViews,
                String totalDownloads) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.artist = artist;
        this.url = url;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.averageRating = averageRating;
        this.totalViews = totalViews;
        this.totalDownloads = totalDownloads;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public String getPath() {
        return path;
    }

    /**
     * path is the only field that can change. With null or "" PlayerService streams from url
     * instead of a local file.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
