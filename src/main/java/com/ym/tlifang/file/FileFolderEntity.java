package com.ym.tlifang.file;

import com.ym.tlifang.BaseEntity;

import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder: parentId 0 marks a root folder; parentIds holds the ancestors' ids, comma-delimited.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_file_folder")
public class FileFolderEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    private Long parentId;

    private String parentIds;

    private String mongodbId;

    private String type;

    private Long keyId;

    /** "1" for the folder made with a team or project. */
    private String defaultValue;

    private Long companyId;

    @Transient
    private List<FileFolderEntity> children;

    /** The last editor's name, id and avatar, filled in for the reply. */
    @Transient
    private Map<String, Object> updateByMap;

    public FileFolderEntity(String name, Long parentId, String parentIds, String mongodbId, String type, Long keyId,
            String defaultValue, Long createBy, Long updateBy, Long companyId) {
        this.name = name;
        this.parentId = parentId;
        this.parentIds = parentIds;
        this.mongodbId = mongodbId;
        this.type = type;
        this.keyId = keyId;
        this.defaultValue = defaultValue;
        setCreateBy(createBy);
        setUpdateBy(updateBy);
        this.companyId = companyId;
    }
}
