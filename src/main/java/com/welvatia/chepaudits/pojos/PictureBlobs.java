/*
 * Represents one row of the PictureBlobs table, pairing image metadata with the Calls row it
 * belongs to and the local path of the image file. The call link is held twice, as a raw callID
 * and as a Calls object looked up in the shared CallsList cache, and getCallID prefers the object.
 * The image itself is read from the file named by filename. getPictureBlobByteString re-encodes it
 * as Base64 JPEG text, and sendXml streams the metadata and then the image through an
 * UploadSender.
 */
package com.welvatia.chepaudits.pojos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.database.ValidationList;
import com.welvatia.chepaudits.soapCalls.UploadSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;

public class PictureBlobs extends BaseDataset {

    private static final long serialVersionUID = 1L;


    public static final String PICTURE_BLOB_I_D = "Picture Blob I D";
    public static final String CALL_I_D = "Call I D";
    public static final String MIME_TYPE = "Mime Type";
    public static final String FILENAME = "Filename";
    public static final String PICTURE_SIZE = "Picture Size";
    public static final String PICTURE_BLOB = "Picture Blob";
    public static final String DATE_CREATED = "Date Created";
    public static final String DATE_LAST_MODIFIED = "Date Last Modified";

    long pictureBlobID = 0;
    long callID = 0;
    /**
     * call stays null until setCallID with a nonzero id or setCallIdent resolves it, so
     * getCallIdent returns an empty string for a picture with no linked call.
     */
    Calls call;
    String mimeType = "";
    String filename = "";
    String pictureSize = "";
    String pictureBlob = "";
    /**
     * Unlike the Messages dates, these start as no-argument BaseDatasetDate objects rather than as
     * null dates.
     */
    BaseDatasetDate dateCreated = new BaseDatasetDate();
    BaseDatasetDate dateLastModified = new BaseDatasetDate();


    public PictureBlobs() throws Exception {
        super();
        tableName = "PictureBlobs";
        primaryKey = "pictureBlobID";
    }

    public void setPictureBlobID(long ppictureBlobID) {
        pictureBlobID = ppictureBlobID;
    }

    public long getPictureBlobID() {
        return pictureBlobID;
    }

    public String getStrPictureBlobID() {
        return Long.toString(pictureBlobID);
    }

    public void setStrPictureBlobID(String ppictureBlobID) {
        pictureBlobID = Long.valueOf(ppictureBlobID);
    }


    public void setCallID(long pcallID) throws Exception {
        // The raw id is stored first. A zero id skips the lookup and leaves call as it was, so
        // getCallID still reports the id of any call linked earlier.
        callID = pcallID;
        if (pcallID != 0) {
            call = (Calls) CallsList.getAllInstance().getRowFromKey(pcallID);
        }
    }

    public void setCallID(Long pcallID) throws Exception {
        // Unboxes and narrows to int before calling the long overload; a null argument throws
        // NullPointerException.
        setCallID(pcallID.intValue());
    }


    public void setCallIdent(String identifier) throws Exception {
        // Looks up the call by identifier in the shared cache and copies that call's id, so callID
        // and call agree afterwards.
        call = (Calls) CallsList.getAllInstance().getRow(identifier);
        callID = call.getCallID();
    }

    public Calls getCall() {
        return call;
    }

    public long getCallID() {
        // The linked Calls object wins over the stored id; for example, callID 0 with a linked
        // call whose id is 12 returns 12.
        if (call != null) {
            return call.getCallID();
        }
        else {
            return callID;
        }
    }

    public String getCallIdent() throws Exception {

        if (call != null) {
            return call.getIdentifier();
        }
        else {
            return "";
        }
    }



    public void setMimeType(String pmimeType) {
        mimeType = pmimeType;
    }

    public String getMimeType() {
        return mimeType;
    }



    public void setFilename(String pfilename) {
        filename = pfilename;
    }

    public String getFilename() {
        return filename;
    }



    public void setPictureSize(String ppictureSize) {
        pictureSize = ppictureSize;
    }

    public String getPictureSize() {
        return pictureSize;
    }



    public void setPictureBlob(String ppictureBlob) {
        pictureBlob = ppictureBlob;
    }

    public String getPictureBlob() {
        return pictureBlob;
    }
    
    // reads the image file and returns it re-encoded as a Base64 JPEG
    public String getPictureBlobByteString() throws IOException {
        // decodeFile returns null when the file is missing or cannot be decoded, and the compress
        // call below then throws NullPointerException. The image is held in memory twice, once as
        // a bitmap and once as JPEG bytes.
        final Bitmap srcBitmap = BitmapFactory.decodeFile(getFilename());
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 is the top JPEG setting, so the re-encoding loses the least detail but can
        // come out larger than the source file.
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // Base64.DEFAULT wraps the output with line breaks.
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

 
    public void setDateCreated(BaseDatasetDate pdateCreated) {
        dateCreated = pdateCreated;
    }

    public BaseDatasetDate getDateCreated() {
        return dateCreated;
    }

    public String getStrDateCreated() throws ParseException {
        return dateCreated.getDisplayDate();
    }

    public void setStrDateCreated(String pdateCreated) throws Exception {
        dateCreated = new BaseDatasetDate(pdateCreated);
    }


    public void setDateLastModified(BaseDatasetDate pdateLastModified) {
        dateLastModified = pdateLastModified;
    }

    public BaseDatasetDate getDateLastModified() {
        return dateLastModified;
    }

    public String getStrDateLastModified() throws ParseException {
        return dateLastModified.getDisplayDate();
    }

    public void setStrDateLastModified(String pdateLastModified) throws Exception {
        dateLastModified = new BaseDatasetDate(pdateLastModified);
    }

    
    @Override
    public void insert() throws Exception {
        super.insert();
    }
 
    public void sendXml(UploadSender upload) throws Exception {

        // Only the last path segment is sent as Filename, so "/storage/pics/a.jpg" becomes
        // "a.jpg"; a name with no slash gives lastIndexOf -1 and substring(0) keeps it whole.
        // MimeType is sent as image/jpeg whatever the mimeType field holds.
        upload.sendString("<CallID>" + getCallID() + "</CallID><DateCreated>" + getDateCreated().getMSDatasetDate() 
                        + "</DateCreated><MimeType>image/jpeg</MimeType><Filename>" + getFilename().substring((getFilename().lastIndexOf("/")) + 1)
                        + "</Filename><DateLastModified>" + getDateLastModified().getMSDatasetDate() + "</DateLastModified><PictureBlobID>" + getPictureBlobID() + "</PictureBlobID>");
        // These three sends must stay in this order so that whatever sendImage writes falls
        // between the opening and closing PictureBlob tags.
        upload.sendString("<PictureBlob>");
        upload.sendImage(getFilename());
        upload.sendString("</PictureBlob>");
    }

   @Override
   public String getCreateStatement() {
       // DateLastModified is the only column allowed to be null; every other column, including
       // CallID, must be supplied when a row is inserted.
       return
           " CREATE TABLE PictureBlobs (" +
           "  PictureBlobID int  not null ," +
           "  CallID int not null," +  
           "  MimeType nvarchar(64)  default '' not null," +
           "  Filename nvarchar(255)  default '' not null," +
           "  PictureSize nvarchar(20) not null," +
           "  PictureBlob varchar(100) not null," +
           "  DateCreated datetime not null ," +
           "  DateLastModified datetime null," +
           "  primary key(PictureBlobID)" +
           " )";
    }

    public boolean validateCallID(ValidationList validations) {
        return true;
    }

    public boolean validateDateCreated(ValidationList validations) {
        return true;
    }

    public boolean validateDateLastModified(ValidationList validations) {
        return true;
    }

    public boolean validateFilename(ValidationList validations) {
        return true;
    }

    public boolean validateMimeType(ValidationList validations) {
        return true;
    }

    public boolean validatePictureBlob(ValidationList validations) {
        return true;
    }

    public boolean validatePictureBlobID(ValidationList validations) {
        return true;
    }

    public boolean validatePictureSize(ValidationList validations) {
        return true;
    }
    
}
