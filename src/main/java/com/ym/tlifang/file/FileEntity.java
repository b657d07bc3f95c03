package com.ym.tlifang.file;

import com.ym.tlifang.BaseEntity;

import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A file uploaded to Qiniu or S3 storage, in a folder of a team (type 1) or a project (type 2).
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_file")
public class FileEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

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

    private String mongodbId;

    /** The last editor's name, id and avatar, filled in for the reply. */
    @Transient
    private Map<String, Object> updateByMap;
}
