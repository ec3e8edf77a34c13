/*
 * Turns one 5250 opcode byte into a readable label: the byte is written as two lowercase hex
 * digits and, for the ten opcodes the switch knows, wrapped in a name.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

public class Interpret5250Opcode {
    public final static String COPYRIGHT = new String("(c) Copyright IBM Corporation 2005, all rights reserved");

//*-- Interpret a 5250 Opcode and return a String describing it.
    public static String toString(byte opcode){
        String rv;
        // Masking keeps bytes 0x80 and up from going negative, so (byte)0xF3 becomes 243 and
        // matches case 0xF3.
        int i = opcode & 0xff;
        rv = Integer.toHexString(i);  //*-- Return opcode as hexadecimal.
        if(rv.length() < 2){
            rv = "0" + rv;
        }
        String s = null;  // Set this based on the opcode.
        switch(i){
            case 0xF1: s = "Invite"; break;
            case 0xF5: s = "Restore display"; break;
            case 0xF2: s = "Put"; break;
            case 0xF3: s = "Put-Get"; break;
            case 0xF4: s = "Save display"; break;
            case 0xF8: s = "Read display"; break;
            case 0xF6: s = "Read immediate"; break;
            case 0xC1: s = "Cancel invite"; break;
            case 0xC2: s = "Turn on message light"; break;
            case 0xC3: s = "Turn off message light"; break;
        }
        // Unknown opcodes keep just the hex, so 0x05 gives "05"; a known one gives, for example,
        // "Put-Get(f3)".
        if(s != null){
            rv = s + "(" + rv + ")";
        }
        return rv;
    }

}
