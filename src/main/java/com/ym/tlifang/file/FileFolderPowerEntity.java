/*
 * JPA entity for table tlf_file_folder_power. Each row ties one userId to one fileFolderId with a
 * powerType code.
 */
package com.ym.tlifang.file;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's power on a root folder: "0" admin, "1" member, "2" viewer.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_file_folder_power")
public class FileFolderPowerEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private String powerType;

    private Long fileFolderId;

    public FileFolderPowerEntity(Long userId, String powerType, Long fileFolderId, Long createBy, Long updateBy) {
        this.userId = userId;
        this.powerType = powerType;
        this.fileFolderId = fileFolderId;
        // createBy and updateBy are not declared here, so they are set through the setters
        // inherited from BaseEntity.
        setCreateBy(createBy);
        setUpdateBy(updateBy);
    }
}
