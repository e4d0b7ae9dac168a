/*
 * Stores one album's artist, title, ASIN, date, review text and image URL as plain strings. The
 * constructor sets them together and the setters can change them afterwards. AlbumComparator reads
 * only the artist, title and date to order albums.
 */
package cmcg.piranha;

public class Album 
{
    /**
     * The fields are package-private, so any class in cmcg.piranha can read or write them directly
     * without going through the setters.
     */
    String _artist;
    String _title;
    String _asin;
    String _date;
    String _review;
    String _imageUrl;

    /**
     * No argument is checked, so any may be null. The comparator replaces only a null date with an
     * empty string; it does not do this for artist or title.
     */
    public Album(String artist, 
                 String title, 
                 String asin, 
                 String date, 
                 String review, 
                 String imageUrl) 
    { 
        _artist = artist; 
        _title = title; 
        _asin = asin;
        _date = date;
        _review = review;
        _imageUrl = imageUrl;
    }
    
    public String getArtist() { return _artist; }
    public String getTitle() { return _title; }
    public void setArtist(String artist) { _artist = artist; }
    public void setTitle(String title) { _title = title; }
    
    public String getAsin() { return _asin; }
    public void setAsin(String asin) { _asin = asin; }

    public String getDate() { return _date; }
    public void setDate(String date) { _date = date; }
    
    public String getReview() { return _review; }
    public void setReview(String review) { _review = review; }

    public String getImageUrl() { return _imageUrl; }
    public void setImageUrl(String imageUrl) { _imageUrl = imageUrl; }
}
