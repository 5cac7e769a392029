/*
 * Command-line entry point. It reads the source and output folders, an optional --quiet flag and
 * an optional changelog cutoff date from args, and makes sure both folders end with the platform
 * separator. It then sets up console logging for the it.galnetia logger and runs
 * Esecutore.eseguiAggiornamento with a ColoratoreNodiGruppi and simulation off. A wrong argument
 * count prints the usage text instead.
 */
package it.galnetia.ebook;

import it.galnetia.ebook.grafo.ColoratoreNodiGruppi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * La classe da lanciare dalla linea di comando.
 * 
 *
 */
public class Compila {
    // LogManager tiene i logger con riferimenti deboli: senza questo campo il GC può raccogliere
    // "it.galnetia" e con lui il livello impostato da --quiet e l'handler aggiunto in main.
    private static final Logger LOGGER = Logger.getLogger("it.galnetia");

    public static void main(String[] args) throws FileNotFoundException, NoSuchAlgorithmException, IOException {
        
        // Two to four arguments are accepted. --quiet is recognised only as the first argument and
        // only when at least three are given, so ["--quiet","src","out"] gives from=src, to=out
        // and iData=3, with no date.
        if (args.length >= 2 && args.length <= 4){
            
            // Elaborazione dei parametri, con o senza --quiet
            String from = args[0];
            String to = args[1];
            int iData = 2;
            LocalDate limiteDataChangelog = null;
            if(args.length > 2 && "--quiet".equals(args[0])){
                Logger.getLogger("it.galnetia").setLevel(Level.SEVERE);
                from = args[1];
                to = args[2];
                iData = 3;
            }
            // iData points just past the folder arguments. A date there must be in ISO form for
            // LocalDate.parse, otherwise a DateTimeParseException ends the run.
            if(iData < args.length)
                limiteDataChangelog = LocalDate.parse(args[iData]);
            if(from.charAt(from.length() -1) != File.separatorChar) from += File.separatorChar;
            if(to.charAt(to.length() -1) != File.separatorChar) to += File.separatorChar;
            // Imposto il logger
            Logger logger = Logger.getLogger("it.galnetia");
            ConsoleHandler handler = new ConsoleHandler();
            handler.setFormatter(new CustomLogFormatter());
            logger.addHandler(handler);
            // With parent handlers off, records no longer also reach the root logger's console
            // handler, so each message is printed once, in the custom format.
            logger.setUseParentHandlers( false );
            logger.log(Level.INFO, "sorgenti in : "+from);
            logger.log(Level.INFO, "compilati in: "+to);
            logger.log(Level.INFO, "data changelog: "+limiteDataChangelog);
            Esecutore.eseguiAggiornamento(from, to, new ColoratoreNodiGruppi(), false, limiteDataChangelog);
            
        } else {
            System.err.println("Compila [--quiet] sorgenti compilati [data]");
            System.err.println("    --quiet    non stampa i messaggi descrittivi");
            System.err.println("    sorgenti   cartella che contiene i file da compilare");
            System.err.println("    compilati  cartella che contiene i file compilati");
            System.err.println("    data       limite per inserire i cambiamenti nel changelog");
        }
    }
}
