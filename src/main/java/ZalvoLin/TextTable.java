package ZalvoLin;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * public final class TextTable
 * 
 * This class loads text strings from text file. Basic parsing
 * allows many different strings to be associated with an ID value.
 *
 */
public final class TextTable {

   // Will hold the text contents
   StringBuffer text;
   
   // The lines of text (corresponding to each entry id) for a given language
   String[] entries = new String[27];
   
   // Language headers for the loaded text file
   String[] headers;
   
   // The currently selected language
   int selected = -1;
   
   public TextTable(String fileName, int langId) {
      
      //Create the buffers
      text = new StringBuffer(512);
      InputStreamReader is;
      
      try {
         
         // Read the file into a string buffer
         is = new InputStreamReader(this.getClass().getResourceAsStream(fileName),"UTF-8");
         char[] buff = new char[64];
         int read;
         while ((read = is.read(buff,0,buff.length)) != -1) {            
            text.append(buff,0,read);
         }
         
         // Clean up the reader
         is.close();
         
         // String buffer parsing
         int len = text.length();
         char chr;
         int i = 0;
         int j = 0;
         
         // Count the number of loaded languages
         while (i < len) {
            if ((chr = text.charAt(i)) != '*') break;
            i++;            
            j++;
            while(text.charAt(i) != '\n') i++;             
            i++;
         }
                           
         // Create an array to hold them
         headers = new String[j];
      
         // Load the set of available languages
         int p = 0;
         i=0;
         while (i < len) {
            if ((chr = text.charAt(i)) != '*') break;
            i++;            
            StringBuffer sb = new StringBuffer(10);
            while(i < len) {
               // '\r' is dropped so files with CRLF line endings parse the same as files with LF
               // endings.
               if ((chr = text.charAt(i)) == '\r'||(chr == '\n')) {
                  if (chr == '\n')break;
               } else sb.append(chr);
               i++;                              
            }
            headers[p++] = sb.toString();           
            i++;
         }         
  
         // Set desired language selections and load initial text
         select(langId);        
         
      } catch (IOException ex) {
         ex.printStackTrace();
      }
      
   }
   
   /**
    * Parses the text for the desired language. Loads result into the entries array.
    * @param langId File language index
    */
   public final void select(int langId) { 
      
      // Ignore invalid indices
      if (langId < 0 || langId >= headers.length) return;
     
      // Already selected?
      if (langId == selected) return;
            
      // Set the current language
      selected = langId;
      
      // Parse for the current entry
      int len = text.length();
      char chr;
      
      // Skip the header lines
      int i = 0;
      while (i < len) {         
         if ((chr = text.charAt(i)) != '*') break;
         i++;                        
         while(text.charAt(i) != '\n') i++;
         i++;                    
      }
           
      // Skip the previous lines
      if (i < len) {
         // Every language takes exactly 27 lines, so langId 2 skips 54 lines.
         int srch = langId * 27;     
         for (int h = 0; h < srch;h++) {
            while(text.charAt(i) != '\n') i++;
            i++;
         }
      }
      
      // Load the appropriate text entries
      int t = 0;
      StringBuffer buf = new StringBuffer(16);
      while (t < 27) {
         buf.delete(0,buf.length());         
         // If the text ends early, the remaining entries become empty strings.
         while(i < len) {
            if ((chr = text.charAt(i)) == '\r'||(chr == '\n')) {
               if (chr == '\n') break;
            } else buf.append(chr);
            i++;                              
         }
         entries[t] = buf.toString();
         t++;
         i++;                       
      }      
      
   }
 
}
