/*
 * Single callback carrying the document id, flight name, pnr, time, date and notes text.
 */
package au.com.pelnovan.interfaces;

/**
 * The notes badge of a document was tapped.
 */
public interface NotesClickListener {
    void notesClicked(String documentId, String flightname, String pnr, String time, String date, String notes);
}
