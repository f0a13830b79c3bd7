/*
 * Holds one album's id, name, full and thumbnail image and artist as strings fixed at
 * construction. PlayerService also builds one for each song it starts and posts it as its
 * song-change event, with the song title in name.
 */
package app.models;

import java.io.Serializable;

/**
 * An album, from the server or from the device's MediaStore (which also gives the artist).
 */
public class Album implements Serializable {

    /**
     * artist starts as an empty string, so an album built with the four-argument constructor
     * reports "" rather than null.
     */
    private String id, name, image, thumb, artist = "";

    public Album(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    /**
     * Runs the four-argument constructor first, then replaces the empty default artist.
     */
    public Album(String id, String name, String image, String thumb, String artist) {
        this(id, name, image, thumb);
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getArtist() {
        return artist;
    }
}
