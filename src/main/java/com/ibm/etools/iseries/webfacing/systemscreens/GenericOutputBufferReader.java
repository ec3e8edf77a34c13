/*
 * Parses one host buffer from a DataInputStream. For datatype 31 it reads a header (length,
 * parameter count, opcode, two special-request bytes, codepage, then any extra header bytes); for
 * 29 only a codepage; otherwise nothing. It then copies the rest of the stream up to EOF as the
 * data. The codepage is normalized once by setCodepage, and toByteArray caches the data bytes that
 * getByte, length and toString read.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 *<B>Purpose:</B> Represents output data stream buffer received from the host.<BR>
 *<BR>
 *<BR>
 */
public class GenericOutputBufferReader {
   public static final String Copyright = "(C) Copyright IBM Corp. 2005-2006.  All Rights Reserved."; 

   private int          _datatype;
   private int          _codepage = -1;
   /**
    * -1 marks an opcode that was never read; toString uses it to decide whether header details are
    * printed.
    */
   private byte         _opcode = -1;
   private ByteArrayOutputStream _data ;
   private byte[]       _ba;
   private byte[]       _skipped_bytes;
   private byte[]       _special_request;
   private boolean      _codePageSet = false; 
   private int _num_parms=0 ; 

   public GenericOutputBufferReader(int datatype, DataInputStream stream) throws IOException {
      setDataType(datatype);
      switch (datatype) {   
      case 29:
        readCodepage (stream); 
        readDataStream (stream) ;
        break;
      case 31:
         {
         int headerLength = stream.readInt();
         _num_parms = stream.readInt();
         setOpcode(stream.readByte());
         _special_request = new byte[2];
         stream.readFully(_special_request);
         readCodepage (stream);
         // The fixed fields read so far take 15 bytes (4+4+1+2+4), so a header length of 20 skips
         // 5 more bytes before the data.
         if (headerLength > 15) { 
            skipBytes (stream, headerLength-15);
         }
         readDataStream (stream);
         }
         break;
      default :
         readDataStream (stream) ;
      }

      // For datatypes without a codepage field this normalizes the initial -1: -1 & 0xFFFF is
      // 65535, which is out of range, giving 37.
      if (!_codePageSet) {
         setCodepage (getCodepage());
         _codePageSet = false; // (re)set it to false so a later setCodepage call still applies
      } // if
   } // method

  private void readCodepage (DataInputStream stream) throws IOException {
     if (29 == _datatype
      || 31 == _datatype)
      { 
        int cp = stream.readInt(); 
        setCodepage (cp) ; 
      } // if
   } // method

   
  public void setCodepage (int codepage) {
     if (!_codePageSet) {
    	// Only the low 16 bits count, e.g. 65536+500 gives 500; the first call wins because later
    	// ones are ignored until the flag is cleared.
    	_codepage = (codepage & 0xFFFF);
        if ( // out-of-range values and 31 default to 37
                 _codepage < 1 ||
                 _codepage > 28671  || 
                 _codepage == 31 )
           { _codepage = 37;  } // if out-of-range defaulted to  37
         _codePageSet = true;  
      } // if
   } // method

   /**
    *@return int codepage 
    */
  public int getCodepage() { 
     return _codepage;
   } // method

   private void setDataType(int datatype) {
      _datatype = datatype;
   } // method

   private void readDataStream (DataInputStream stream) throws IOException {
      _data = new ByteArrayOutputStream();
      boolean done = false;
      while (!done) {
         try {
            // Copies one byte at a time until readByte throws EOFException, so the data is
            // whatever remains in the stream.
            _data.write(stream.readByte());
         }
         catch (EOFException e) {
            done=true;
         }        
      } // while
      // Dropping the cached array makes the next toByteArray rebuild it from _data.
      _ba = null;
   } // method

   public byte[] toByteArray() {
      if (_ba == null) {
         // With no data read yet this yields an empty array, so length() returns 0 rather than
         // failing.
         _ba = (_data != null) ? _data.toByteArray() : new byte[0] ;
      } // if
      return _ba;
   } // method
   
   public String toString() {
      int len = toByteArray().length;
      String rv = "cp=" + getCodepage() + ", len=" + len;
      if (_opcode != -1) {
         rv = rv + ", opcode=" + Integer.toHexString(_opcode & 0xFF);
         if (_skipped_bytes != null) {
            rv = rv + ", skipped=";
            for (int i=0; i<_skipped_bytes.length; i++) {
               String hex = Integer.toHexString(_skipped_bytes[i] & 0xFF);
               // Bytes are padded to two hex digits, e.g. 0x0A prints as "0a".
               if (hex.length() < 2) hex = "0" + hex;
               rv = rv + " " +  hex;
            } // for
         } // if
      } // if

      rv = rv + ", data=";
      for (int i=0; i<len; i++) {
         String hex = Integer.toHexString(_ba[i] & 0xFF);
         if (hex.length() < 2) hex = "0" + hex;
         rv = rv + " " +  hex;
      } // for

      return rv;
   } // method

   public byte getByte(int i) {
      return toByteArray()[i];
   } // method

   /**
    *@return byte opcode
    */
  public byte getOpcode() { 
     return _opcode;
   } // method

   /**
    *@param oc opcode
    */
  private void setOpcode(byte oc) {
     _opcode = oc ;
   } // method

   private void skipBytes(DataInputStream stream, int count) throws IOException {
      if (count > 0) {
         _skipped_bytes = new byte[count];
         stream.readFully(_skipped_bytes);
      } // if
   }  // method

   /** 
    *@return int datastream length
    */
  public int length() { 
     return toByteArray().length;
   } // method

} // class
