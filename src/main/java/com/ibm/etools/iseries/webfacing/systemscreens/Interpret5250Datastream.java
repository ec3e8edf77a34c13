package com.ibm.etools.iseries.webfacing.systemscreens;

public class Interpret5250Datastream {
//*-- Interpret a 5250 datastream and return a String describing the datastream.
    public static String toString(byte[] datastream){
        String rv = "";
        if(datastream != null && datastream.length > 0){
            int startpos = 0;
            while(startpos < datastream.length){
                while( datastream.length > startpos
                       && (byte)0x04 != datastream[startpos]){
                    startpos += 1;
                }
                if(startpos < datastream.length){
                 //*-- Point now to the escape byte before a command.
                    if((byte)0x04 == datastream[startpos]){
                       startpos += 1;  //*-- Skip past the escape byte.
                    }
                    if(startpos >= datastream.length) break;  //*-- No command after a final escape byte.
                    int startsf = startpos;
                    rv += startline(startpos)
                          + byte2hex(datastream[startpos]) + " ";
                    int opcode = datastream[startpos++] & 0xff;
                    switch(opcode){
                        default:
                            rv += Interpret5250Command.commandAsString(datastream[startsf]);
                            break;
                    }
                }
            }
        }
        return rv;
    }
    
    
    //*-- Skip additional bytes; always returns an empty String.
    private static String processAdditionalBytes(int numberOfBytes,
                                                 byte[] datastream,
                                                 int startpos){
        String rv = "";
        for(int i = 0; i < numberOfBytes; ++i){
            startpos++;
        }
            
        return rv;
    }

    
    //*-- Return a newline with the startpos added to it.
    private static String startline(int startpos){
        String rv = "\n[" + startpos + "] ";
        return rv;
    }
    
    
    //*-- Return a hexadecimal representation, as a String, of the byte.
    private static String byte2hex(byte aByte){
        String rv = Integer.toHexString(aByte & 0xff);
        if(rv.length() < 2){
            rv = "0" + rv;
        }
        rv = rv.toUpperCase();
        return rv;
    }
}
