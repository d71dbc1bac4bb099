/*
 * Attachment record with plain getters and setters, plus id and status inherited from BaseBean.
 */
package com.solnovik.confpal.c.model;

public class Attachment extends BaseBean {

    private int attachmentlistId;
    private String description;
    /**
     * fileName and filePath are independent strings; setting one leaves the other unchanged.
     */
    private String fileName;
    private String filePath;
    /**
     * Held as an int, so it cannot hold values above 2147483647.
     */
    private int fileSize;
    /**
     * uploadTime is a raw string, and nothing here parses it.
     */
    private String uploadTime;

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
