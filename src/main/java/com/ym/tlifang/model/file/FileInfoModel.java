package com.ym.tlifang.model.file;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A file row of a listing, with the root folder's admin and the caller's power on it.
 */
@Data
public class FileInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long folderId;

    private Long companyId;

    private String type;

    private Long keyId;

    private Long size;

    private String mimetype;

    private String url;

    private String downloadUrl;

    private String name;

    private String cdnBucket;

    private String cdnKey;

    private String content;

    private Date createDate;

    private Long adminId;

    private String adminAvatar;

    private String adminName;

    private String powerType;
}
