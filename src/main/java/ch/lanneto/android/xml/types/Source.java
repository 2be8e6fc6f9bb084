/*
 * Holds one source as the spot parser builds it through setters and hands it on through getters;
 * nothing checks or converts the values.
 */
package ch.lanneto.android.xml.types;

/**
 * Mutable record for one source (a guide book or an online topo); numeric fields start at 0 and
 * strings at null until a setter runs.
 */
public class Source {

    private int id;
    private String author;
    private String publisher;
    private String title;
    /**
     * Separate from onlineTopoUrl; both are kept exactly as given.
     */
    private String url;
    /**
     * Can hold an empty string rather than null, as ParsersTest expects for the fourth parsed
     * source.
     */
    private String onlineTopoUrl;
    /**
     * A short, so any year up to 32767 fits.
     */
    private short year;

    //setters / getters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOnlineTopoUrl() {
        return onlineTopoUrl;
    }

    public void setOnlineTopoUrl(String onlineTopoUrl) {
        this.onlineTopoUrl = onlineTopoUrl;
    }

    public short getYear() {
        return year;
    }

    public void setYear(short year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and an unset year prints 0.
        return "Source [id=" + id +
                ", author=" + author +
                ", publisher=" + publisher +
                ", title=" + title +
                ", url=" + url +
                ", onlineTopoUrl=" + onlineTopoUrl +
                ", year=" + year +
                "]";
    }
}
