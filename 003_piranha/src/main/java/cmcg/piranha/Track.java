/*
 * Holds one track's name and its artist as two Strings. They are set through the two-argument
 * constructor or the setters and read back unchanged, and the no-argument constructor leaves both
 * null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class Track  implements Serializable {

	 // Fields     
     private String TrackName;    
     private String ByArtist;

    // Constructors

    /** default constructor */
    public Track() {
    }

    
    /** full constructor */
    public Track(String TrackName, String ByArtist) {        	
        this.TrackName = TrackName;
        this.ByArtist = ByArtist;
    }
    
    public void setTrackName(String TrackName){
    	this.TrackName=TrackName;
    }
    public String getTrackName(){
    	return TrackName; 
    }
    public void setByArtist(String ByArtist){
    	this.ByArtist=ByArtist;
    }
    public String getByArtist(){
    	return ByArtist; 
    }

}
