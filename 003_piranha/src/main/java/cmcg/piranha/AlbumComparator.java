/*
 * Orders Album objects by the column chosen at construction: 0 is artist, 1 is title and 2 is
 * date. Each column is compared as a string, ignoring case. It implements the raw Comparator type,
 * so compare casts both arguments to Album.
 */
package cmcg.piranha;

import java.util.Comparator;

public class AlbumComparator implements Comparator 
{
    boolean _ascending = true;
    /**
     * A column number outside 0 to 2 matches no case and leaves result at 0. Every pair then
     * compares equal, and a stable sort keeps the input order.
     */
    int     _columnNumber;
                                                                                
    AlbumComparator(boolean ascending, int columnNumber)
    {
        _ascending = ascending;
        _columnNumber = columnNumber;
    }

    public int compare(Object obj1, Object obj2) 
    {
        Album album1 = (Album)obj1;
        Album album2 = (Album)obj2;
                                                                                
        int result=0;
                                                                                
        switch (_columnNumber) 
        {
        case 0: // artist
            String artist1=album1.getArtist();
            String artist2=album2.getArtist();
                                                                                 
            // Descending order swaps the operands rather than negating the result. For example,
            // "abba" against "Blur" gives a negative result when ascending and a positive one when
            // descending.
            if (_ascending)                                    
                result= artist1.compareToIgnoreCase(artist2);                
            else                                               
                result=artist2.compareToIgnoreCase(artist1);
            break;
        case 1: // title
            String title1=album1.getTitle();
            String title2=album2.getTitle();
                                                                 
            if (_ascending)                                    
                result= title1.compareToIgnoreCase(title2);                
            else                                               
                result=title2.compareToIgnoreCase(title1);
            break;
        case 2: // date
            String date1=album1.getDate();
            String date2=album2.getDate();
                                                                                
            // A null date becomes an empty string, so undated albums sort first when ascending and
            // last when descending.
            if (date1==null) date1="";
            if (date2==null) date2="";
                                                                             
            if (_ascending)
                result=date1.compareToIgnoreCase(date2);
            else
                result=date2.compareToIgnoreCase(date1);
            break;
        }
        return result;
    }
}
