/*
 * Builds a Swing window that reads artist and album from an MP3's tag, or takes a typed artist
 * name, and queries the Amazon product search service through the static client. It shows the
 * results as text, a sortable table and a cover image. A user action enters actionPerformed, which
 * fills _album; getAllAlbums then pages through the artist search into _storedAlbums, picks the
 * ASIN, and updates the review text, cover label and button captions. Table selection, cover
 * clicks and the similar-items search all look albums up in _storedAlbums by title and write the
 * chosen title back into _album. The results viewport holds either the text area or the table, and
 * the nested header renderers read the shared ascending flag that HeaderListener flips after every
 * sort.
 */
package cmcg.piranha;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import unnamed.id3;

/**
 * MP3 PIRANHA
 * Looks for ID3 tags in MP3 file(s)
 * Submits requests to Amazon
 * Returns information in Album objects
 */
public class Piranha extends JFrame implements ActionListener, MouseListener, ListSelectionListener {
  private static final long serialVersionUID = -7373852368095042278L;

  private static final String sep = File.separator;
  /**
   * Shared by every search method and set once by the static initializer below.
   */
  private static AmazonSearchBindingClient client;        //make aws object

  private static final String AMAZON_LOGO = "http://g-images.amazon.com/images/G/01/associates/navbar2000/logo-no-border(1).gif";
  /**
   * Loaded as a relative file path, so the image is resolved against the process working
   * directory; also the fallback cover when a cover URL is malformed.
   */
  private static final String PIRANHA_LOGO = "piranha.gif";

  /**
   * Relative file name that getNoImageUrlEncoded turns into a file: URI; displayAlbumCover
   * recognises the placeholder by finding this name inside the URL.
   */
  private static final String NOIMAGE = "noimage.gif";
  /**
   * Prefix for the logo's redirect link, and the destination when no album is in focus or the ASIN
   * lookup fails.
   */
  private static final String AMAZON_HOME = "http://www.amazon.com";

  /**
   * Shown in the results text area at start-up and whenever the help action fires.
   */
  private static final String HELP
  = "MP3 Piranha is a tool for querying information about your MP3 files from Amazon's databases.\n\n"
    + "Browse for an MP3 using the button below.\n"
    + "The file must have an ID3 tag which stores information about artist and album.\n"
    + "The ID3 tag is then used to query Amazon.com using Web services technology.\n"
    + "There will be a short delay while the data is transferred from Amazon.\n"
    + "If you wish you may search for artists directly by entering their name and clicking the Get Albums by Artist button.\n"
    + "The Java clients were generated automatically from Amazon's WSDL using Cape Clear's CapeStudio.\n"
    + "You need the following components to run MP3 Piranha:\n" + "JDK 1.3.x. or later\n\n"
    + "Piranha is brought to you by ExampleWorks (www.exampleworks.example).\n\n" + "Support your favourite artists. Don't steal from them!";

  /**
   * Created anew by each displayTable call and null until the first album list is shown, which is
   * why the help and similar-items click handlers test it before removing it from the viewport.
   */
  JTable _jt = null;                                      //the table pane component
  private JTableHeader header = null;
  private HeaderListener headerListener = null;
  /**
   * Replaced together with _jt on each displayTable call; holds only the visible cells, while
   * _storedAlbums keeps the full Album objects.
   */
  private ListTableModel model;
  /**
   * Model column indexes; column 0 is the placeholder row-header column, so the data columns start
   * at 1.
   */
  private static final int ARTIST_COLUMN = 1;
  private static final int TITLE_COLUMN = 2;
  private static final int DATE_COLUMN = 3;
/**
 * Total model columns including the placeholder; must match colNames and
 * ListTableModel.columnClasses, which both have four entries.
 */
private static final int COLS = 4;
  /**
   * Shared sort direction: sortColumn sorts with it and then flips it, and the arrow header
   * renderers read it each time they paint.
   */
  private boolean ascending = true;                       //for setting direction of sort

  //for initial placeholder column
  private static final String firstCol = " ";
  /**
   * Pixel value used as both the width and the maximum width of the placeholder column.
   */
  private static final int firstColSize = 20;

  /**
   * Static list of the model columns a header click may sort; each Piranha constructor appends 1,
   * 2 and 3, and makeAllHeadersBlank walks it to reset every sortable header.
   */
  private static final ArrayList sortableColumns = new ArrayList(3);

  /**
   * Row-by-column copy of _storedAlbums built by displayTable, with a RowHeader marker in column
   * 0.
   */
  private Object[][] _tableData = null;                   //for populating columns

  /**
   * The first entry equals firstCol, which is also the identifier displayTable passes to getColumn
   * to size the placeholder column.
   */
  private String[] colNames = {
    firstCol, "Artist", "Album Title", "Release Date"
  };                      //column headers

  /**
   * Shows the absolute path of the chosen MP3; getInfoFromMP3 is given this text rather than the
   * File.
   */
  JTextField filename = new JTextField(20);

  /**
   * Its viewport shows one view at a time, either txtAreaResults or the current _jt.
   */
  JScrollPane resultsPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  JTextArea txtAreaResults = new JTextArea();                //area to display results

  /**
   * Lives inside buttonPanel, hidden until getAllAlbums has filled _album and _storedAlbums, which
   * the handlers for this button and the next both rely on.
   */
  JButton getAlbumInfo = new JButton("View Albums By Artist"); //View search options/albums by artist
  JButton getSimilarInfo = new JButton("View Similar Albums"); //View search options/similar products
  JButton button = new JButton("Browse...");              //browse for mp3 button
  JButton helpButton = new JButton("Help");               //help button
  JButton artistButton = new JButton("Get Albums by Artist");

  JTextField artistField = new JTextField(20);            //enter an artist's name

  /**
   * Starts hidden; getAllAlbums makes it visible after the first search.
   */
  JPanel buttonPanel = new JPanel();                      //panel to hold button
  JPanel picPanel = new JPanel();                         //to hold album art and sponsor logo
  JLabel logoLabel = new JLabel();                        //the amazon logo/ link
  JLabel picLabel = new JLabel();                         //the album art image
  /**
   * Hidden at the start of every action and shown again only by displayAlbums.
   */
  JLabel instrLabel = new JLabel("Click an album title to display the album's cover art."); //use when table/image toggled
  /**
   * Set in buildPicPanel; displayAlbumCover writes the upper-cased artist and title here.
   */
  JLabel titleInfo;                                       //artist&album for image
  /**
   * Holds only the single chosen file; each browse approval replaces it.
   */
  File[] mp3files;                                        //the mp3s selected
  /**
   * Starting folder for the file chooser, built with the platform separator.
   */
  String mymusic = "c:" + sep + "My Music" + sep;         //default dir to place mp3s in

  /**
   * The album in focus: created by getInfoFromMP3 or getInfoFromArtist, then given its ASIN, image
   * URL and title by the search, the artist action and table selection.
   */
  Album _album;
  Icon cover;                                             //image
  Cursor _hand = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
  Cursor _defaultcursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  Cursor _wait = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
  Font _font = new Font("verdana", Font.PLAIN, 12);
  /**
   * Albums returned for the current artist; the table, valueChanged and getASINForAlbum all search
   * it by title, and displayAlbums sorts it in place.
   */
  Album[] _storedAlbums;                                  //collection for table/image sync

  //makes an AmazonSearchBindingClient
  static {
    // Runs at class load, before any frame exists; on MalformedURLException only the stack trace
    // is printed and client keeps its default null.
    try {
      client = AmazonSearchBindingClientFactory.create();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  /*
   *
   * Constructor
   */
  public Piranha()  {
    // Closing the window hides it, releases it and ends the JVM with exit status 1.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {          //close and exit
        JFrame f = (JFrame) e.getSource();
        f.setVisible(false);
        f.dispose();
        System.exit(1);
      }
    });

    this.setTitle("MP3 PIRANHA: The music feeding frenzy (c) Jane Doe, 2002");  //title of MP3 Piranha
    this.setIconImage(new ImageIcon("piranha_icon.gif").getImage());                 //icon of MP3 Piranha

    //initialize arrayList of columns to be sorted
    sortableColumns.add(0, new Integer(ARTIST_COLUMN));                 //sort ARTIST column
    sortableColumns.add(1, new Integer(TITLE_COLUMN));                  //sort TITLE column
    sortableColumns.add(2, new Integer(DATE_COLUMN));                   //sort DATE column

    instrLabel.setFont(_font);
    instrLabel.setForeground(Color.white);
    instrLabel.setVisible(false);

    // Lays out the left controls and the right picture panel side by side, each followed by an
    // 8-pixel strut.
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // buildPanel already calls displayHelp, so the help text is in place before the window
    // appears.
    panel.add(buildPanel());
    panel.add(buildButtonPanel());
    panel.setBackground(Color.blue);
    panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    JPanel rightpanel = new JPanel();
    rightpanel.setLayout(new BoxLayout(rightpanel, BoxLayout.Y_AXIS));
    rightpanel.setOpaque(false);
    rightpanel.setAlignmentY(Component.TOP_ALIGNMENT);
    rightpanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    rightpanel.add(buildPicPanel());

    getContentPane().setBackground(Color.white);
    getContentPane().add(panel);
    getContentPane().add(Box.createHorizontalStrut(8));
    getContentPane().add(rightpanel);
    getContentPane().add(Box.createHorizontalStrut(8));

    // The frame is made visible before pack, so it is resized to its contents just after first
    // being shown.
    this.setVisible(true);
    this.pack();
  }

  /*
   *
   * Helper method to make error messages
   * @param str the error message to display
   */
  public void displayError(String str) {
    // Modal message dialog centred on this frame; it blocks until the user closes it.
    JOptionPane.showMessageDialog(this, new String(str));
  }

  /*
   *
   * Get information from selected MP3 file's ID3
   * Uses instantiated methods of id3 to store artist and album in Piranha
   * @param fname the name of the MP3 file to interrogate
   */
  public void getInfoFromMP3(String fname) throws NoID3Exception {
    try  {
      // The tag reader takes the file path; its artist and album become the Album's first two
      // arguments, with empty ASIN, date and review and the local placeholder as image URL.
      id3 tag = new id3(fname);
	  /*
	   *
	   * Store artist, album in _album
	   * Set the cover image for _album to the NOIMAGE image
	   */
      _album = new Album(tag.getArtist(), tag.getAlbum(), "", "", "", getNoImageUrlEncoded());
      // Only a tag with both fields empty is rejected, so a tag with just an artist still goes on
      // to an artist search; the dialog is shown here, so the caller need only skip the search
      // when the exception arrives.
      if ("".equals(_album.getArtist()) && "".equals(_album.getTitle())) {
        displayError("No ID3 tag!\n" +
                     "You will be unable to obtain information from Amazon about this MP3.\n" +
                     "Please choose another");
        throw new NoID3Exception("No ID3 tag");
      }
    }
    catch (java.io.IOException ex) {
      ex.printStackTrace();
      displayError("The selected file could not be read.\nPlease choose another");
      // Both failure paths end in NoID3Exception, which the browse action catches so that
      // getAllAlbums is skipped.
      throw new NoID3Exception("File could not be read");
    }
  }

  /*
   *
   * Store an artist obtained from textfield
   * Store in _album
   * Set the cover image for _album to the NOIMAGE image
   * @param artistName Name of artist to use to call Amazon
   * @see Album
   */
  public void getInfoFromArtist(String artistName) {
    // Only the artist is known here; with an empty title getAlbumsByArtist matches no image, and
    // getASINForAlbum finds an ASIN only if a stored title is also empty.
    _album = new Album(artistName, "", "", "", "", getNoImageUrlEncoded());
  }

  /*
   *
   * Construct top left panel
   */
  private JPanel buildPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    panel.setBorder(BorderFactory.createEtchedBorder());
    // Width may grow freely but height is held at 24 pixels, so BoxLayout does not stretch the
    // field vertically.
    filename.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
    filename.setMinimumSize(new Dimension(700, 24));

    panel.setOpaque(false);

    //Add the text area panel expanding the viewport to contain it
    txtAreaResults.setRows(30);
    txtAreaResults.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    txtAreaResults.setEditable(false);
    // Fills the text area with the help text before the window is shown.
    displayHelp();
    resultsPane.getViewport().add(txtAreaResults);

    panel.add(resultsPane);

    //Browse for MP3
    button.addActionListener(this);
    button.setActionCommand("browse");
    button.setBackground(Color.orange);
    button.setForeground(Color.blue);
    button.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    button.setFont(_font);
    button.setCursor(_hand);
    // Hand cursor on hover and default cursor on exit; the other buttons and the labels below
    // repeat this pattern.
    button.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        button.setCursor(_hand);
      }
      public void mouseExited(MouseEvent e) {
        button.setCursor(_defaultcursor);
      }
    });

    helpButton.addActionListener(this);
    helpButton.setActionCommand("help");
    helpButton.setBackground(Color.orange);
    helpButton.setForeground(Color.blue);
    helpButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    helpButton.setFont(_font);
    helpButton.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        helpButton.setCursor(_hand);
      }
      public void mouseExited(MouseEvent e) {
        helpButton.setCursor(_defaultcursor);
      }
      // Runs alongside the help action: displayHelp resets the text, and this click puts the text
      // area back into the viewport in place of any table.
      public void mouseClicked(MouseEvent e) {
        if (_jt != null) {
          resultsPane.getViewport().remove(_jt);
        }
        resultsPane.getViewport().add(txtAreaResults);
      }
    });

    JPanel fileButtonPanel = new JPanel();              //panel to hold search button|filename
    fileButtonPanel.setLayout(new BoxLayout(fileButtonPanel, BoxLayout.X_AXIS));
    fileButtonPanel.add(filename);
    fileButtonPanel.add(Box.createHorizontalStrut(4));
    fileButtonPanel.add(button);
    fileButtonPanel.add(Box.createHorizontalStrut(4));
    fileButtonPanel.add(helpButton);
    fileButtonPanel.add(Box.createHorizontalStrut(4));
    fileButtonPanel.setOpaque(false);

    panel.add(Box.createVerticalStrut(4));

    JPanel instrPanel = new JPanel();
    instrPanel.setLayout(new BoxLayout(instrPanel, BoxLayout.X_AXIS));
    instrPanel.setOpaque(false);
    instrPanel.add(instrLabel);
    instrPanel.add(Box.createHorizontalGlue());

    // Vertical order of the left panel: results, strut, instruction label row, file row, then
    // artist row.
    panel.add(instrPanel);
    panel.add(fileButtonPanel);

    JPanel artistPanel = new JPanel();
    artistPanel.setLayout(new BoxLayout(artistPanel, BoxLayout.X_AXIS));

	/*
	 * artistButton action code
	 */
    artistButton.addActionListener(this);
    artistButton.setActionCommand("getartist");
    artistButton.setBackground(Color.orange);
    artistButton.setForeground(Color.blue);
    artistButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    artistButton.setFont(_font);
    artistButton.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        artistButton.setCursor(_hand);
      }
      public void mouseExited(MouseEvent e) {
        artistButton.setCursor(_defaultcursor);
      }
    });

    artistField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
    artistField.setMinimumSize(new Dimension(700, 24));
    // This placeholder text is rejected by the getartist action, which treats it like an empty
    // field.
    artistField.setText("<Enter an artist's name here>");
    // Enter in the artist field fires the same action as clicking the button.
    artistField.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          artistButton.doClick();
        }
      }
    });

    artistPanel.add(artistField);
    artistPanel.add(Box.createHorizontalStrut(4));
    artistPanel.add(artistButton);
    artistPanel.setOpaque(false);

    panel.add(artistPanel);
    return panel;
  }

  /*
   *
   * make the results table
   */
  private void displayTable() {
    //collect the data
    _tableData = new Object[_storedAlbums.length][COLS];       //holds the data
    // Column 0 gets a fresh RowHeader marker per row and columns 1 to 3 copy artist, title and
    // date from the album at the same index, so row order starts equal to _storedAlbums.
    for (int x = 0; x < _storedAlbums.length; x++)  {         //populate it
      _tableData[x][0] = new RowHeader();                     //the initial row header column
      _tableData[x][1] = _storedAlbums[x].getArtist();        //artist
      _tableData[x][2] = _storedAlbums[x].getTitle();         //title
      _tableData[x][3] = _storedAlbums[x].getDate();          //date
    }

    //make an instance
    model = new ListTableModel(_tableData, colNames);
    // A new table is built on each call; the earlier one stays in the viewport until the add at
    // the end swaps views.
    _jt = new JTable(model);
    _jt.setShowGrid(true);
    _jt.setGridColor(Color.lightGray);
    // getColumn finds the column by its header identifier, which is firstCol.
    _jt.getColumn(" ").setWidth(firstColSize);
    _jt.getColumn(" ").setMaxWidth(firstColSize);
    _jt.getColumn(" ").setResizable(false);
    // Pairs with ListTableModel.getColumnClass, which reports RowHeader.class for column 0, so
    // only that column uses RowHeaderRenderer.
    _jt.setDefaultRenderer( RowHeader.class,
                           new RowHeaderRenderer(this, _jt));
    _jt.setBackground(Color.white);
    _jt.setColumnSelectionAllowed(false);
    _jt.setCellSelectionEnabled(false);
    _jt.setRowSelectionAllowed(true);
    // Row selection drives valueChanged, which loads the selected album's cover.
    _jt.getSelectionModel().addListSelectionListener(this);
    //set up the mouse listener for the header
    header = _jt.getTableHeader();
    // header must be assigned before the table paints, because RowHeaderRenderer reads its
    // background through the frame reference.
    _jt.setSelectionBackground(SystemColor.controlLtHighlight);
    JLabel titleInfo = new JLabel("Click an album title to display the album's cover art."); //initialize table help label

    titleInfo.setFont(_font);
    titleInfo.setForeground(Color.white);
    headerListener = new HeaderListener();
    header.addMouseListener(headerListener);
    // Reset so each new table starts sorted by title ascending; sortColumn then flips the flag to
    // false, so the next header click on any column sorts descending.
    ascending = true;                                                          //set up for ascending sort
    _jt.getColumnModel().getColumn(TITLE_COLUMN).setHeaderRenderer(new TitleHeaderRenderer(this));
    headerListener.sortColumn(TITLE_COLUMN);                                   //by default sort by title first
    // Adding to the viewport replaces whatever view it held, normally the text area.
    resultsPane.getViewport().add(_jt);                                       //show the table, not the text area
  }
  /*
   *
   * Build the panel containing the
   * search options buttons
   */
  private JPanel buildButtonPanel() {
    // All children are added here, but the panel is hidden below until getAllAlbums shows it.
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(getAlbumInfo);
    buttonPanel.add(Box.createHorizontalStrut(4));
    buttonPanel.add(getSimilarInfo);
    buttonPanel.setOpaque(false);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    getAlbumInfo.addActionListener(this);
    getAlbumInfo.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        getAlbumInfo.setCursor(_hand);
      }
      public void mouseExited(MouseEvent e) {
        getAlbumInfo.setCursor(_defaultcursor);
      }
    });
    getAlbumInfo.setActionCommand("getalbuminfo");
    getAlbumInfo.setBackground(Color.orange);                              //button background color
    getAlbumInfo.setForeground(Color.blue);                                //button foreground color(text)
    getAlbumInfo.setFont(_font);
    getAlbumInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

    getSimilarInfo.addActionListener(this);
    getSimilarInfo.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        getSimilarInfo.setCursor(_hand);
      }
      public void mouseExited(MouseEvent e) {
        getSimilarInfo.setCursor(_defaultcursor);
      }
      // Runs alongside actionPerformed for the same click, putting the text area back into the
      // viewport so the similar-items text shows instead of the table.
      public void mouseClicked(MouseEvent e) {
        if (_jt != null) resultsPane.getViewport().remove(_jt);
        resultsPane.getViewport().add(txtAreaResults);
      }
    });
    getSimilarInfo.setActionCommand("getsimilarinfo");
    getSimilarInfo.setBackground(Color.orange);
    getSimilarInfo.setForeground(Color.blue);
    getSimilarInfo.setFont(_font);
    getSimilarInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

    buttonPanel.setVisible(false);
    return buttonPanel;
  }

  /*
   *
   * Build the panel containing the
   * album art image and the sponsor logo/link
   */
  private JPanel buildPicPanel() {
    picPanel.setLayout(new BoxLayout(picPanel, BoxLayout.Y_AXIS));
    // Fixed preferred size keeps room for the cover image and caption beside the results.
    picPanel.setPreferredSize(new Dimension(320, 500));
    picPanel.setOpaque(false);
    picPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
    titleInfo = new JLabel();                                         //title and artist
    titleInfo.setFont(_font);
    titleInfo.setForeground(Color.white);

    logoLabel.setIcon(new ImageIcon(PIRANHA_LOGO));
    logoLabel.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        logoLabel.setCursor(_hand);
      }
      public void mouseExited(MouseEvent e) {
        logoLabel.setCursor(_defaultcursor);
      }
      // Clicking the logo opens the home page with a referral path appended, through startBrowser.
      public void mouseClicked(MouseEvent e) {
        startBrowser(AMAZON_HOME + "/exec/obidos/redirect-home/YOUR-ASSOCIATE-TAG");
      }
    });
    // The frame itself handles cover clicks; see mouseClicked, which opens the focus album's store
    // page.
    picLabel.addMouseListener(this);                                   //to return to amazon.com

    JPanel logoPanel = new JPanel();
    logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.Y_AXIS));
    logoPanel.setOpaque(false);
    logoPanel.add(picLabel);
    logoPanel.add(Box.createVerticalStrut(4));
    logoPanel.add(titleInfo);

    JPanel amazonPanel = new JPanel();
    amazonPanel.setLayout(new BoxLayout(amazonPanel, BoxLayout.Y_AXIS));
    amazonPanel.setBackground(Color.white);
    amazonPanel.add(Box.createVerticalStrut(4));
    amazonPanel.add(logoLabel);

    picPanel.add(logoPanel);
    picPanel.add(Box.createVerticalStrut(8));
    picPanel.add(amazonPanel);
    picPanel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
    picPanel.setVisible(true);
    return picPanel;
  }

  /*
   *
   * for button clicks/selects an mp3
   */
  public void actionPerformed(ActionEvent e) {
    // Each action first hides the table instruction, and only displayAlbums shows it again; the
    // command checks are independent ifs, each matching one command string.
    instrLabel.setVisible(false);
    if (e.getActionCommand().equals("help")) {
      displayHelp();
    }
    if (e.getActionCommand().equals("browse")) {
      JFileChooser choice = new JFileChooser();
      choice.setFileFilter(new swingmp3Filter());
      choice.setCurrentDirectory(new File(mymusic));
      choice.setFileSelectionMode(JFileChooser.FILES_ONLY);
      // showOpenDialog blocks until the user approves or cancels; only approval goes on.
      int returnVal = choice.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        setCursor(_wait);
        filename.setVisible(true);
        filename.setText(choice.getSelectedFile().getAbsolutePath());
        mp3files = new File[1];
        mp3files[0] = choice.getSelectedFile();
        // getInfoFromMP3 has already shown its own dialog when it throws, so the exception is
        // dropped and only getAllAlbums is skipped; the wait cursor is restored either way.
        try { getInfoFromMP3(filename.getText()); getAllAlbums(); } catch (NoID3Exception nid3) {};
        setCursor(_defaultcursor);
        this.pack();
      }
    }
    if (e.getActionCommand().equals("getartist")) {
      String name = artistField.getText();
      // The untouched placeholder counts as empty input.
      if ("".equals(name) || "<Enter an artist's name here>".equals(name)) {
        displayError("Please enter an artist name to search for and try again");
      }
      else {
        getInfoFromArtist(name);
        setCursor(_wait);
        getAllAlbums();
        // With at least one result the focus album takes the first stored title, so the caption
        // and later ASIN lookups refer to it; the image URL stays as the search left it, and with
        // no results the title stays empty.
        if (_storedAlbums.length > 0) _album.setTitle(_storedAlbums[0].getTitle());
        displayAlbumCover(_album.getImageUrl(), _album.getTitle(), _album.getArtist());
        setCursor(_defaultcursor);
      }
    }
    if (e.getActionCommand().equals("getalbuminfo")) {
      setCursor(_wait);
      // getalbuminfo and getsimilarinfo come only from buttonPanel, which is visible only after
      // getAllAlbums, so _album and _storedAlbums are already set.
      displayAlbums();
      setCursor(_defaultcursor);
    }
    if (e.getActionCommand().equals("getsimilarinfo")) {
      setCursor(_wait);
      displaySimilar();
      setCursor(_defaultcursor);
    }
  }

  private void getAllAlbums() {
    // Order matters: storeAlbums fills _storedAlbums and may set _album's image URL before the
    // review text and cover are drawn from them, and the search buttons are revealed last.
    getAlbumInfo.setText("View albums by " + _album.getArtist());
    storeAlbums();
    displayReview();
    displayAlbumCover(_album.getImageUrl(), _album.getTitle(), _album.getArtist());
    buttonPanel.setVisible(true);
  }

  /*
   * Change the cover pic and info
   * to the new one from Amazon
   */
  private void displayAlbumCover(String urlstr, String title, String artist)  {
    try {
      getContentPane().setBackground(Color.black);
      picLabel.setToolTipText("Buy " + title + " from Amazon!");
      // The placeholder URL from getNoImageUrlEncoded contains this name, so the buy tooltip is
      // replaced with a not-found message.
      if (urlstr.indexOf("noimage.gif") != -1) {
        picLabel.setToolTipText("Album was not found or there is no associated image.");
      }
      cover = new ImageIcon(new URL(urlstr));
      // ImageIcon reports a width of -1 when the image fails to load, so anything under 10 pixels,
      // failed or tiny, is replaced by the local placeholder.
      if (cover.getIconWidth() < 10) cover = new ImageIcon(new URL(getNoImageUrlEncoded())); //to sort out problems
      picLabel.setIcon(cover);
      titleInfo.setText(artist.toUpperCase() + ": " + title.toUpperCase());
      getSimilarInfo.setText("View albums similar to " + _album.getArtist()+": "+title);
      // Repacks because the new icon and captions can change the preferred size.
      this.pack();
    }
    catch (MalformedURLException mue)                     //try to set the piranha logo
    {
      // Only a malformed URL reaches here; the caption and button texts keep their previous
      // values.
      picLabel.setIcon(new ImageIcon(PIRANHA_LOGO));
    }
  }

  /*
   *
   * Set the string url for no-image image
   */
  private String getNoImageUrlEncoded() {
    // Resolves the relative name against the working directory, giving an absolute file: URI
    // string that new URL accepts.
    return new File(NOIMAGE).getAbsoluteFile().toURI().toString();
  }

  /*
   *
   * Set the value of _storedAlbums
   * i.e. populate the store of albums for current artist
   * and set asin for _album
   * wrapper for getAlbumsByArtist and getASINForAlbum
   */
  public void storeAlbums() {
    // Must run before the ASIN lookup, which searches the array filled here; the search may also
    // set _album's image URL as a side effect.
    _storedAlbums = getAlbumsByArtist(_album.getArtist());
    _album.setAsin(getASINForAlbum(_album.getTitle()));
  }

  /*
   *
   * Helper to call in sequence
   * @param title the title of the album to get an ASIN for!
   * @return the asin number for an Album
   */
  public String getASINForAlbum(String title) {
    // Linear scan comparing titles ignoring case, with every match overwriting asin, so the last
    // match wins and an empty string comes back when nothing matches; e.g. stored titles A, B, a
    // with ASINs 1, 2, 3 and title A give 3. _storedAlbums must already be set.
    boolean notfound = true;
    String asin = "";
    for (int x = 0; x < _storedAlbums.length; x++)  {
      if (title.equalsIgnoreCase(_storedAlbums[x].getTitle())) {
        asin = _storedAlbums[x].getAsin();
        notfound = false;
      }
    }
    return asin;
  }

  /*
   *
   * hit the object callLite method on an artist's name
   * page through resultsets and return array of results
   *
   * @see Album
   * @see ArrayList
   */
  public Album[] getAlbumsByArtist(String artistName)  {
    // Requests pages 1, 2, 3 and so on, appending every result, and stops only when a request
    // throws RemoteException; a page that returns without error does not end the loop by itself.
    boolean more = true;
    int pageNumber = 1;
    String imageUrlLarge = null;
    ArrayList albums = new ArrayList();

    while (more)  {
      try {
        // Each request carries the artist name and the page number as a string, plus fixed
        // parameters including the lite response mode.
        ProductInfo req = client.ArtistSearchRequest(
            new ArtistRequest(artistName, String.valueOf(pageNumber),  "","YOUR-ASSOCIATE-TAG","lite","YOUR-DEVELOPER-TOKEN",""));
        Details[] details = req.getDetails();
		for (int j = 0; j < details.length; j++) {
            String review = "";
			// When reviews are present only the summary of the first customer review is kept;
			// otherwise the album's review stays empty.
			if (details[j].getReviews() != null) {
                review = details[j].getReviews().getCustomerReviews()[0].getSummary();
            }
			Details det = details[j];

            // A product whose name matches _album's title, ignoring case, passes its large image
            // URL to _album; with several matches the last one wins.
            imageUrlLarge = det.getImageUrlLarge();
			// The first listed artist is used, or the text artist unknown when the artist list is
			// null.
			albums.add(new Album(det.getArtists() != null ? det.getArtists()[0] : "artist unknown",det.getProductName(),
                                 det.getAsin(), det.getReleaseDate(),
                                 review, imageUrlLarge));

            //set the selected album's image to the requested album's large image
            if (det.getProductName().equalsIgnoreCase(_album.getTitle())) _album.setImageUrl(imageUrlLarge);
        }
      }  catch (RemoteException e)  { //no more pages
        // The only exit from the loop: the first failing page marks the end of the results, and
        // the incremented pageNumber is not used again.
        more = false;
      }
      pageNumber++;
    }
    // Copies the untyped list into a typed array in result order.
    Album[] albumarr = new Album[albums.size()];
    for (int x = 0; x < albums.size(); x++) albumarr[x] = (Album) albums.get(x);
    return albumarr;
  }

  /*
   *
   * Given an asin, find similar products
   *
   * @see Album
   * @param asin the amazon id number for an album
   * @return returned list of similar products for the server
   */
  public Album[] getSimilarProducts(String asin) throws RemoteException {
    // Any RemoteException goes to the caller; displaySimilar turns it into a not-found message.
    ProductInfo sim = client.SimilaritySearchRequest(
        new SimilarityRequest(asin, "","YOUR-ASSOCIATE-TAG","lite","YOUR-DEVELOPER-TOKEN",""));
    // One Album per returned detail, in service order; the review is a fixed unavailable notice,
    // and the first listed artist is used when there is one.
    Album[] simarr = new Album[sim.getDetails().length];

    for (int i = 0; i < simarr.length; i++)  {
      String title = sim.getDetails()[i].getProductName();
      String artist = "";
      if (sim.getDetails()[i].getArtists()!=null) artist = sim.getDetails()[i].getArtists()[0];
      else artist = "artist unknown";
      Details det = sim.getDetails()[i];
      simarr[i] = new Album(artist, title, det.getAsin(),det.getReleaseDate(),"Review not available for this item", det.getImageUrlLarge());

    }
    return simarr;
  }

  /*
   *
   * For an ASIN, return the URL
   * to point browser at interested album
   *
   * @param asin the number of the amazon catalogue to reference
   * @return string url to the album, or the amazon.com home page on failure
   */
  public String getUrlForAlbum(String asin)  {
    String url;
    ProductInfo pi = null;
    // Only the first detail's URL is used; a RemoteException gives the home page instead.
    try {
      pi = client.AsinSearchRequest(
         new AsinRequest(asin, "YOUR-ASSOCIATE-TAG","lite","YOUR-DEVELOPER-TOKEN",""));
      url = pi.getDetails()[0].getUrl();
    } catch (RemoteException re) {url = AMAZON_HOME;}
    return url;
  }

  /*
   *
   * Display a list of albums by an artist
   *
   * @see Album
   */
  private void displayAlbums() {
    instrLabel.setVisible(true);
    txtAreaResults.setText("");
    Album[] albums = _storedAlbums;

    // The heading gets an underline of one asterisk per character, e.g. a 30-character heading
    // gives 30 stars, kept in txtHeader.
    String header = "Found " + albums.length + " items by artist: " + _album.getArtist();
    txtHeader = "";                                          //to underline with
    for (int h = 0; h < header.length(); h++) {
      txtHeader += "*";
    }

    // albums is the same array object as _storedAlbums, so this sort reorders the stored albums
    // themselves.
    Arrays.sort(albums, new AlbumComparator(true, 0));
    for (int i = 0; i < albums.length; i++) {
      String date = albums[i].getDate();
      String title = albums[i].getTitle();
      String itemString = title;
      if (date != null) itemString = itemString + " (" + date + ")";
    }
    // Hands off to the table, which replaces the text area in the viewport.
    displayTable();
  }

  /**
   * Row of asterisks as long as the last heading written, shared by displayAlbums, displaySimilar
   * and displayReview.
   */
  private String txtHeader = "";

  /*
   *
   * As above but use Amazon similarity logic
   */
  private void displaySimilar() {
    txtAreaResults.setText("");
    String simProdResult = "You may also enjoy these items:";
    txtHeader = "";
    for (int h = 0; h < simProdResult.length(); h++) {
      txtHeader += "*";
    }
    try {
      // The heading is written before the request; on failure the setText below replaces the whole
      // area, heading included.
      txtAreaResults.append(txtHeader + "\n" + simProdResult + "\n" + txtHeader + "\n");

      // Uses the ASIN found for the focus title in _storedAlbums; when no stored title matches,
      // the request goes out with an empty ASIN.
      Album[] albums = getSimilarProducts(getASINForAlbum(_album.getTitle()));

      // Sorted with AlbumComparator before listing; each line is artist: title, with the date in
      // brackets when present.
      Arrays.sort(albums, new AlbumComparator(true, 2));
      for (int i = 0; i < albums.length; i++) {
        String date = albums[i].getDate();
        String itemString;
        itemString = albums[i].getArtist() + ": " + albums[i].getTitle();
        if (date != null) itemString = itemString + " (" + date + ")";
        txtAreaResults.append(itemString + "\n");
      }
      txtAreaResults.append(txtHeader);
      // Moves the caret back to the start so the view scrolls to the first line after the appends.
      txtAreaResults.setCaretPosition(0);
    } catch (RemoteException re)  {
      txtAreaResults.setText("Album not found. This may be due to spelling or punctuation differences.");
    }
  }

  /*
   *
   * Print out a review for the album
   * i.e. one customer review, otherwise list the albums
   */
  private void displayReview() {
    txtAreaResults.setText("");
    // A non-empty review of the focus album is shown under its own heading; otherwise
    // displayAlbums runs, which swaps in the table.
    if (_album.getReview() != "") {
      String rev = "Here is a sample review:";
      txtHeader = "";
      for (int h = 0; h < rev.length(); h++) {
        txtHeader += "*";
      }
      txtAreaResults.append(txtHeader + "\n" + rev + "\n" + txtHeader + "\n");
      txtAreaResults.append(_album.getReview());
    }
    else {
      displayAlbums();
    }
  }

  /*
   *
   * Print out some general help
   */
  private void displayHelp() {
    txtAreaResults.setText(HELP);
    // Caret position 0 scrolls the text area back to the first line.
    txtAreaResults.setCaretPosition(0);
  }

  //mouse events for image
  public void mouseClicked(MouseEvent e) {
    String url = "", asin;
    // Before any search the cover opens the home page; afterwards the focus title's ASIN is
    // resolved to a store URL, which getUrlForAlbum replaces with the home page on a
    // RemoteException.
    if (_album == null) url = AMAZON_HOME;
    else {
      asin = getASINForAlbum(_album.getTitle());
      url = getUrlForAlbum(asin);
    }
    startBrowser(url);
  }

  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {
    picLabel.setCursor(_hand);
  }
  public void mouseExited(MouseEvent e) {
    picLabel.setCursor(_defaultcursor);
  }

  /*
   *
   * Open a url or file in the system browser,
   * falling back to other launch commands on failure
   */
  public static void startBrowser(String url) {
    Process process = null;
    try {
      String cmd;
      // http URLs go through cmd.exe's start command with cmd metacharacters escaped; anything
      // else is handed to cmd.exe /c to open directly.
      if (url.startsWith("http://")) {
        cmd = "cmd.exe /c start "+escapeForCmd(url);
      }
      else {
        cmd = "cmd.exe /c "+escapeForCmd(url);
      }
      // Runtime.exec(String) splits the command on whitespace and throws only when the process
      // cannot be started, so the fallbacks run only on that exception, not when a started command
      // fails.
      process = Runtime.getRuntime().exec(cmd);
    }
    catch (Exception e) {
      try {
        // Second attempt runs start directly, without cmd.exe and without escaping.
        String cmd = "start "+url;
        process = Runtime.getRuntime().exec(cmd);
      }
      catch (Exception e2) {
        // Last attempt: a non-http argument loses its first and last characters and gains a file:
        // prefix, e.g. a 12-character string keeps characters 1 to 10, and the result goes to a
        // fixed browser command.
        if (!url.startsWith("http://")) url = "file:"+url.substring(1, url.length()-1);
        String cmd = "netscape "+url;
        try {
          process = Runtime.getRuntime().exec(cmd);
        }
        catch(Exception e3) {
        // When all three launches fail only the last exception's trace is printed.
        e3.printStackTrace();
        }
      }
    }
  }

  /*
   *
   * Prefix characters that cmd.exe interprets with its escape character
   */
  private static String escapeForCmd(String s) {
    // Each character gains at most one caret, so twice the input length is enough capacity; e.g.
    // a&b(c) becomes a^&b^(c^).
    StringBuffer sb = new StringBuffer(s.length() * 2);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ("&|<>^()%!\"".indexOf(c) != -1) sb.append('^');
      sb.append(c);
    }
    return sb.toString();
  }

  /*
   *
   * Go
   */
  public static void main(String[] args)  {
    // The constructor builds and shows the window; args are not read.
    new Piranha();                                           //an instance of MP3Piranha
  }

  /**
   * set each column's minimum width to its widest cell plus a margin
   */
  private void resizeColumns() {
    // Measures the preferred width that each cell's renderer reports for columns 1 to 3 and keeps
    // the largest per column; column 0 is not measured, so its entry stays 0.
    int[] width = new int[COLS];

    // collect maximal column widths
    for (int col = ARTIST_COLUMN; col < COLS; col++){
      for(int i=0; i<_jt.getRowCount(); i++) {
        int w = _jt.getCellRenderer(i,col).getTableCellRendererComponent(_jt,_jt.getValueAt(i,col),false,false,i,col).getPreferredSize().width;
        if (w > width[col])
          width[col] = w;

      }

    }
    // now set min sizes
    TableColumnModel columnModel = _jt.getColumnModel();
    TableColumn column;
    for (int col=0; col < COLS; col++){
      column = columnModel.getColumn(col);
      // Adds a 16-pixel margin, e.g. a widest cell of 120 pixels gives a minimum of 136, and
      // column 0 gets 16.
      column.setMinWidth(width[col]+16); //add a margin
    }
  }

  //the valueChanged method for the table row selection listener
  public void valueChanged(ListSelectionEvent e) {
    // Acts only on events from the current table's selection model while a row is selected; events
    // with no selection are ignored.
    if (e.getSource() == _jt.getSelectionModel()
        && e.getFirstIndex() >= 0 && _jt.getSelectedRow() >= 0) {
      String titleofnew = null;
      String urlofnew = null;
      String artistofnew = null;
      // Sorting rewrites model rows, so the selected row's title, not its index, is used to find
      // the album in _storedAlbums.
      String titlestr = (String) _jt.getValueAt(_jt.getSelectedRow(), TITLE_COLUMN);
      _jt.setCursor(_wait);

      // Every case-insensitive title match overwrites the fields, so the last match wins, and the
      // focus album takes that title for later ASIN lookups.
      for (int x = 0; x < _storedAlbums.length; x++) {
        if (titlestr.equalsIgnoreCase(_storedAlbums[x].getTitle())) {
          urlofnew = _storedAlbums[x].getImageUrl();
          titleofnew = _storedAlbums[x].getTitle();
          artistofnew = _storedAlbums[x].getArtist();
          _album.setTitle(titleofnew);
        }
      }
      // Shows the matched album's cover image and caption.
      displayAlbumCover(urlofnew, titleofnew, artistofnew);
      _jt.setCursor(_defaultcursor);
    }
  }

  /**
   * Reports RowHeader.class for column 0 so the registered row-header renderer applies there, and
   * makes every cell read-only.
   */
  public static class ListTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 8821895991197961238L;

    /**
     * Indexed by model column; a column index of 4 or more would throw
     * ArrayIndexOutOfBoundsException in getColumnClass.
     */
    final Class[] columnClasses = {
      RowHeader.class,
          String.class,
          String.class,
          String.class
    };

    public ListTableModel(Object[][] data, String[] columnnames) {
      super(data, columnnames);
    }

    public Class getColumnClass(int column)  { return columnClasses[column]; }
    public boolean isCellEditable (int row, int col) { return false; }
  }

  /**
   * marks the row header column
   */
  public class RowHeader {  }

  /**
   * Renders the placeholder column as an empty label styled like a header cell, highlighted with
   * RGB 204, 204, 255 when its row is selected.
   */
  public static class RowHeaderRenderer extends JLabel implements TableCellRenderer {
      private final Piranha piranha;

      RowHeaderRenderer(Piranha p,JTable table){
          piranha = p;
          JTableHeader header = table.getTableHeader();
          setOpaque(true);
          setBorder(UIManager.getBorder("TableHeader.cellBorder"));
          setForeground(header.getForeground());
          setBackground(header.getBackground());
      }
    public Component getTableCellRendererComponent (
        JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
        // Reads the frame's header field on each paint, so displayTable must have assigned it
        // first; the background is reset each time because one label renders every row.
        setBackground(piranha.header.getBackground());
        if (isSelected) {
          setBackground(new Color(204,204,0xff));
        }
      return this;
    }

  }
/**
 * Holds two prepared buttons that differ only in their BevelArrowIcon arguments; each paint
 * returns one of them, chosen by the frame's ascending flag, with the column name as text.
 */
public static class ArtistHeaderRenderer extends JButton implements TableCellRenderer {
        /** The down and up buttons. */
        JButton downButton, upButton;
        private final Piranha piranha;

        public ArtistHeaderRenderer(Piranha piranha) {
            super();
            this.piranha = piranha;
            setMargin(new Insets (0, 0, 0, 0));
            setHorizontalTextPosition (LEFT);

            downButton = new JButton ();
            downButton.setFont(piranha._font);
            downButton.setMargin (new Insets (0, 0, 0, 0));
            downButton.setHorizontalTextPosition (LEFT);

            downButton.setIcon (new BevelArrowIcon (1, false, false));
            downButton.setPressedIcon (new BevelArrowIcon (1, false, true));

            upButton = new JButton ();
            upButton.setFont(piranha._font);
            upButton.setMargin (new Insets (0, 0, 0, 0));
            upButton.setHorizontalTextPosition (LEFT);

            upButton.setIcon (new BevelArrowIcon (0, false, false));
            upButton.setPressedIcon (new BevelArrowIcon (0, false, true));
            setFont(piranha._font);
        }

        public java.awt.Component getTableCellRendererComponent (
            JTable table,
            java.lang.Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

            // Chosen at paint time, after sortColumn has already flipped ascending, so the icon
            // follows the flag's current value.
            JButton b = (piranha.ascending ? downButton : upButton);
            b.setText ((value == null) ? "" : value.toString ());
            return b;
        }
    }

/**
 * Returns a single icon-free button carrying the header text in the frame's font.
 */
private static class DateBlankHeaderRenderer extends JButton implements TableCellRenderer {
        JButton blankButton;
        private final Piranha piranha;

        public DateBlankHeaderRenderer(Piranha piranha) {
            super();
            this.piranha = piranha;
            setMargin(new Insets (0, 0, 0, 0));
            setHorizontalTextPosition (LEFT);
            blankButton = new JButton ();
            blankButton.setFont(piranha._font);
            blankButton.setMargin (new Insets (0, 0, 0, 0));
            blankButton.setHorizontalTextPosition (LEFT);
            blankButton.setIcon(null);
            blankButton.setPressedIcon(null);
        }

        public java.awt.Component getTableCellRendererComponent (
            JTable table,
            java.lang.Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

            JButton b = (blankButton);
            b.setText ((value == null) ? "" : value.toString ());
            return b;
        }
    }
/**
 * Same as DateBlankHeaderRenderer: one icon-free button with the header text.
 */
private static class TitleBlankHeaderRenderer extends JButton implements TableCellRenderer {
        JButton blankButton;
        private final Piranha piranha;

        public TitleBlankHeaderRenderer(Piranha piranha) {
            super();
            this.piranha = piranha;
            setMargin(new Insets (0, 0, 0, 0));
            setHorizontalTextPosition (LEFT);
            blankButton = new JButton ();
            blankButton.setFont(piranha._font);
            blankButton.setMargin (new Insets (0, 0, 0, 0));
            blankButton.setHorizontalTextPosition (LEFT);
            blankButton.setIcon(null);
            blankButton.setPressedIcon(null);
        }

        public java.awt.Component getTableCellRendererComponent (
            JTable table,
            java.lang.Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

            JButton b = (blankButton);
            b.setText ((value == null) ? "" : value.toString ());
            return b;
        }
    }
/**
 * Same two-button arrangement as ArtistHeaderRenderer; the comparator installs it on the date
 * header when that column is sorted.
 */
public static class DateHeaderRenderer extends JButton implements TableCellRenderer {
        /** The down and up buttons. */
        JButton downButton, upButton;
        private final Piranha piranha;

        public DateHeaderRenderer(Piranha piranha) {
            super();
            this.piranha = piranha;
            setMargin(new Insets (0, 0, 0, 0));
            setHorizontalTextPosition (LEFT);

            downButton = new JButton ();
            downButton.setFont(piranha._font);
            downButton.setMargin (new Insets (0, 0, 0, 0));
            downButton.setHorizontalTextPosition (LEFT);

            downButton.setIcon (new BevelArrowIcon (1, false, false));
            downButton.setPressedIcon (new BevelArrowIcon (1, false, true));

            upButton = new JButton ();
            upButton.setFont(piranha._font);
            upButton.setMargin (new Insets (0, 0, 0, 0));
            upButton.setHorizontalTextPosition (LEFT);

            upButton.setIcon (new BevelArrowIcon (0, false, false));
            upButton.setPressedIcon (new BevelArrowIcon (0, false, true));
            setFont(piranha._font);
        }

        public java.awt.Component getTableCellRendererComponent (
            JTable table,
            java.lang.Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

            JButton b = (piranha.ascending ? downButton : upButton);
            b.setText ((value == null) ? "" : value.toString ());
            return b;
        }
    }
/**
 * Same arrangement again; displayTable installs it on the title header before the first sort, and
 * the comparator installs it again on each title sort.
 */
public static class TitleHeaderRenderer extends JButton implements TableCellRenderer {
        /** The down and up buttons. */
        JButton downButton, upButton;
        private final Piranha piranha;

        public TitleHeaderRenderer(Piranha piranha) {
            super();
            this.piranha = piranha;
            setMargin(new Insets (0, 0, 0, 0));
            setHorizontalTextPosition (LEFT);

            downButton = new JButton ();
            downButton.setFont(piranha._font);
            downButton.setMargin (new Insets (0, 0, 0, 0));
            downButton.setHorizontalTextPosition (LEFT);

            downButton.setIcon (new BevelArrowIcon (1, false, false));
            downButton.setPressedIcon (new BevelArrowIcon (1, false, true));

            upButton = new JButton ();
            upButton.setFont(piranha._font);
            upButton.setMargin (new Insets (0, 0, 0, 0));
            upButton.setHorizontalTextPosition (LEFT);

            upButton.setIcon (new BevelArrowIcon (0, false, false));
            upButton.setPressedIcon (new BevelArrowIcon (0, false, true));
            setFont(piranha._font);
        }

        public java.awt.Component getTableCellRendererComponent (
            JTable table,
            java.lang.Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

            JButton b = (piranha.ascending ? downButton : upButton);
            b.setText ((value == null) ? "" : value.toString ());
            return b;
        }
    }
/**
 * Icon-free renderer that makeAllHeadersBlank puts on every sortable column before the sorted
 * column gets its arrow renderer.
 */
private static class BlankHeaderRenderer extends JButton implements TableCellRenderer {
        JButton blankButton;
        private final Piranha piranha;

        public BlankHeaderRenderer(Piranha piranha) {
            super();
            this.piranha = piranha;
            setMargin(new Insets (0, 0, 0, 0));
            setHorizontalTextPosition (LEFT);
            blankButton = new JButton ();
            blankButton.setFont(piranha._font);
            blankButton.setMargin (new Insets (0, 0, 0, 0));
            blankButton.setHorizontalTextPosition (LEFT);
            blankButton.setIcon(null);
            blankButton.setPressedIcon(null);
        }

        public java.awt.Component getTableCellRendererComponent (
            JTable table,
            java.lang.Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

            JButton b = (blankButton);
            b.setText ((value == null) ? "" : value.toString ());
            return b;
        }
    }

    /**
     * HeaderListener class
     * MouseListener of the table headers
     */
    public class HeaderListener implements MouseListener {

        /**
         * sort data in the table by the data in that column
         */
        public void sortColumn(int colnum) {
            // Copies columns 1 to 3 of every row into TableRow objects, sorts them, then writes
            // them back by index; column 0 holds identical markers and is not copied.
            TableModel model = _jt.getModel();
            TableRow[] rows = new TableRow[model.getRowCount()];
            // Ends any active cell edit so an editor cannot write an old value over the rewritten
            // rows.
            _jt.editingStopped(new ChangeEvent(this));
            for (int r = 0; r < model.getRowCount(); r++) {            //copy the model
                rows[r] = new TableRow(model.getValueAt(r, ARTIST_COLUMN), model.getValueAt(r, TITLE_COLUMN), model.getValueAt(r, DATE_COLUMN));
            }

            //sort it
            Arrays.sort(rows, new TableRowComparator(ascending, colnum));
            // The flag flips after the sort, so successive clicks alternate direction across all
            // columns, not per column; e.g. a fresh table sorted ascending by title leaves
            // ascending false, so a following click on Artist sorts descending.
            if(ascending) ascending = false;
            else ascending = true;

            for (int r = 0; r < model.getRowCount(); r++) {            //rebuild the model
                model.setValueAt(rows[r]._artist, r, ARTIST_COLUMN);
                model.setValueAt(rows[r]._title, r, TITLE_COLUMN);
                model.setValueAt(rows[r]._date, r, DATE_COLUMN);
      }                                 //for
    }

    /**
     * TableRowComparator class
     * Compares table rows by the selected column
     */
    public class TableRowComparator implements java.util.Comparator {

      boolean _ascending = true;
      int _columnNumber;

      TableRowComparator(boolean ascending, int colno) {
        _ascending = ascending;
        _columnNumber = colno;
      }

      /**
       * compare by selected column
       */
      public int compare(Object o1, Object o2) {
        // Artist and title compare case-insensitively, reversed when not ascending; each compare
        // also resets the header renderers, so the arrow renderer is installed only when
        // Arrays.sort calls compare, which needs at least two rows.
        TableRow tr1 = (TableRow) o1, tr2 = (TableRow) o2;
        int r = 0;
        TableColumnModel columnModel = _jt.getColumnModel();
        switch(_columnNumber) {
          case ARTIST_COLUMN: {
            String a1 = tr1._artist, a2 = tr2._artist;
            if (_ascending) r = a1.compareToIgnoreCase(a2);
            else r = a2.compareToIgnoreCase(a1);
            makeAllHeadersBlank();
      	    columnModel.getColumn(ARTIST_COLUMN).setHeaderRenderer(new ArtistHeaderRenderer(Piranha.this));
            break;
          }
          case TITLE_COLUMN: {
            String a1 = tr1._title, a2 = tr2._title;
            if (_ascending) r = a1.compareToIgnoreCase(a2);
            else r = a2.compareToIgnoreCase(a1);
            makeAllHeadersBlank();
            columnModel.getColumn(TITLE_COLUMN).setHeaderRenderer(new TitleHeaderRenderer(Piranha.this));
            break;
          }
          case DATE_COLUMN: {
            String d1 = tr1._date, d2 = tr2._date;
            try {
              // Dates are parsed as day, short month name and year in the default locale, with a
              // null date read as 01 Jan, 0000; e.g. 05 Mar, 1999 against 12 Jan, 2001 gives a
              // negative result when ascending, and a ParseException leaves r at 0, so the pair
              // counts as equal.
              java.text.SimpleDateFormat pDateFormat = new java.text.SimpleDateFormat ( "dd MMM, yyyy" );
              if (d1 == null) d1 = "01 Jan, 0000";
              if (d2 == null) d2 = "01 Jan, 0000";
              java.util.Date date1 = pDateFormat.parse(d1);
              java.util.Date date2 = pDateFormat.parse(d2);
              if (_ascending) r = date1.compareTo(date2);
              else r = date2.compareTo(date1);
            } catch (ParseException pe) {pe.printStackTrace();}
            makeAllHeadersBlank();
            columnModel.getColumn(DATE_COLUMN).setHeaderRenderer(new DateHeaderRenderer(Piranha.this));
            break;
          }
          // Any other column, such as 0 or -1 from a click outside all columns, compares as equal
          // and changes no header; Arrays.sort keeps equal elements in order, so rows stay put.
          default:
            break;
        }
        return r;
      }

      /**
       * as it says
       * give every sortable header a renderer without a sort-direction arrow
       */
        public void makeAllHeadersBlank() {
          // Repeated entries in sortableColumns just set the same column's renderer again.
          TableColumnModel columnModel = _jt.getColumnModel();
          for (int i = 0; i < sortableColumns.size(); i++) {
            columnModel.getColumn(((Integer)sortableColumns.get(i)).intValue()).setHeaderRenderer(new BlankHeaderRenderer(Piranha.this));
          }
        }

      /**
       * Sorts only when the column under the point is listed in sortableColumns.
       */
      public void mouseClicked(MouseEvent e) {
        int colnum = _jt.columnAtPoint ( e.getPoint());
        if (sortableColumns.contains(new Integer(colnum))) HeaderListener.this.sortColumn(colnum);
      }
    }

    /**
     * TableRow class
     * Object to hold info on a single row (not header)
     */
    public class TableRow {
      public String _artist;
      public String _title;
      public String _date;

      /**
       * Expects String cells; the casts throw ClassCastException for any other non-null value.
       */
      TableRow(Object o_artist,Object o_title,Object o_date) {
        _artist = (String)o_artist;
        _title = (String)o_title;
        _date = (String)o_date;
      }
    }

    public void mouseClicked(MouseEvent e) {
      // Sorts whichever column is under the click, including the placeholder column or -1 outside
      // all columns; those reach the comparator's default case, which keeps row order but still
      // flips ascending.
      sortColumn(_jt.columnAtPoint ( e.getPoint()));
    }
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}

  }
}
