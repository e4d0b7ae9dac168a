/*
 * Fixed-capacity ring buffer that keeps the most recent objects added and overwrites the oldest
 * once it is full. add writes at m_position and advances it modulo the capacity, while m_elements
 * counts held entries up to the capacity. The readers use those two values to tell whether the
 * buffer has wrapped and where the oldest entry sits. Reads return entries oldest first and do not
 * remove them.
 */
package com.jalmedex.capeconnect.console.server;

public class CCArrayLoop implements CCLoop {

  /**
   * m_position is the next slot to write; once the buffer is full it is also the slot of the
   * oldest entry.
   */
  int m_size;
  Object[] m_loop;
  int m_position;
  int m_elements;
  
  public CCArrayLoop( int size ) {
    m_size = size;
    m_loop = new Object[ m_size ];
    m_position = 0;
    m_elements = 0;
  }

  public int getNumberEntries() {
    return m_elements;
  }
  
  public void add( Object o ) {
    m_loop[ m_position ] = o;
    m_position++;
    m_position %= m_size;
    // Counts up to m_size and then stays there, so m_elements == m_size is how every reader
    // detects that writes have wrapped.
    m_elements = m_elements >= m_size ? m_size : m_elements + 1;
  }
  
  public Object getFirst() {
    // Until the buffer fills, the oldest entry is at slot 0, which is null if nothing has been
    // added; once full, the oldest is at the next write slot.
    if ( m_elements < m_size ) {
      return m_loop[ 0 ];
    } else {
      return m_loop[ m_position ];
    }
  }
  
  public Object[] getFirstN( int N ) {
    int i = 0;
    Object[] temp = null;
    
    // Asking for more entries than are held returns null rather than a shorter array.
    if ( N > m_elements ) {
      return null;
    }
    
    temp = new Object[ N ];
    
    if ( m_elements < m_size ) {
      for ( i = 0; i < N; i++ ) {
        temp[ i ] = m_loop[ i ];
      }
      return temp;
    } else {
      // Example with size 5 after 7 adds: m_position is 2, so N=3 reads slots 2, 3 and 4, which
      // hold the third to fifth entries added.
      int position = m_position;
      for ( i = 0; i < N; i++ ) {
        temp[ i ] = m_loop[ position ];
        position = ( position + 1 ) % m_size;
      }
      return temp;
    }
  }
  
  public Object getNth( int N ) {
    return null;
  }

  public Object getLast() {
    if ( m_elements < m_size ) {
      return m_loop[ ( m_size + m_position - 1 ) % m_size ];
    } else {
      int position = ( m_size + m_position - 1 ) % m_size;
      return m_loop[ position ];
    }
  }
  
  public Object[] getLastN( int N ) {
    int i = 0;
    Object[] temp = null;
    
    // Unlike getFirstN, an oversized N is clamped to the number of entries held.
    if ( N > m_elements ) {
      N = m_elements;
    }
    
    temp = new Object[ N ];
    
    if ( m_elements < m_size ) {
      for ( i = 0; i < N; i++ ) {
        // Before wrapping, m_position equals m_elements, so after the clamp this index stays
        // within 0 to m_position-1.
        temp[ i ] = m_loop[ m_position - N + i ];
      }
      return temp;
    } else {
      // Starts N slots behind the write position and wraps; with size 5, m_position 2 and N=3 it
      // starts at slot 4 and reads slots 4, 0 and 1.
      int position = ( m_size + m_position - N ) % m_size;
      for ( i = 0; i < N; i++ ) {
        temp[ i ] = m_loop[ position ];
        position = ( position + 1 ) % m_size;
      }
      return temp;
    }
  }
  
  public String[] getLastNStrings( int N ) {
    int i = 0;
    String[] temp = null;
    
    if ( N > m_elements ) {
      N = m_elements;
    }
    
    temp = new String[ N ];
    
    if ( m_elements < m_size ) {
      for ( i = 0; i < N; i++ ) {
        temp[ i ] = (String)m_loop[ m_position - N + i ];
      }
      return temp;
    } else {
      int position = ( m_size + m_position - N ) % m_size;
      for ( i = 0; i < N; i++ ) {
        temp[ i ] = (String)m_loop[ position ];
        position = ( position + 1 ) % m_size;
      }
      return temp;
    }
  }
  
  public String toString() {
    String s = new String( "" );
    System.out.println( "m_elements is " + m_elements );
    // Walks slots 0 to m_elements-1 in storage order, so after wrapping the text is not oldest
    // first.
    for ( int i = 0; i < m_elements; i++ ) {
      s = s + m_loop[ i ] + ",";
    }
    return s;
  }
  
  public static void emit( int n, Object[] arr ) {
    if ( arr == null ) {
      System.out.println( "null" );
      return;
    }
    
    System.out.print( "first " + n + ":" );
    
    for ( int i = 0; i < n; i++ ) {
      if ( arr[ i ] != null ) {
        System.out.print( arr[ i ] );
      } else {
        System.out.print( "null" );
      }
      System.out.print( "," );
    }
    
    System.out.println( "" );
  }
  
  public static void main( String args[] ) {
    int size = 5;
    CCArrayLoop loop = new CCArrayLoop( size );
    
    // Adds as many Integers as the first argument gives to a 5-slot loop, printing the contents,
    // every first-N view and the first entry after each add.
    for ( int i = 0; i < Integer.parseInt( args[ 0 ] ); i++ ) {
      loop.add( new Integer( i ) );
      System.out.println( loop );
      
      for ( int j = 1; j <= size; j++ ) {
        Object[] temp = loop.getFirstN( j );
        emit( j, temp );
      }
      
      System.out.println( "first one is :" + loop.getFirst() );
      System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" );
    }
  }
}
