/*
 * Holds one changelog entry (date, file, chapter and text), printed as date, chapter and
 * description.
 */
package it.galnetia.ebook.processori;

import java.time.LocalDate;

public class ElementoChangelog implements Comparable<ElementoChangelog> {
    public LocalDate data;
    public String nomeFile;
    public String nomeCapitolo;
    public String descrizione;
  
    public ElementoChangelog(LocalDate data, String nomeFile, String nomeCapitolo, String descrizione) {
      this.data = data;
      this.nomeFile = nomeFile;
      this.nomeCapitolo = nomeCapitolo;
      this.descrizione = descrizione;
    }
    
    @Override public String toString() {
      return data + " " + nomeCapitolo + ": " + descrizione;
    }
    
    @Override public int compareTo(ElementoChangelog o) {
      // Comparing o's date against this one reverses natural order, so sorting puts newer entries
      // first: 2021-05-02 comes before 2021-05-01.
      return o.data.compareTo(data);
    }
  }
