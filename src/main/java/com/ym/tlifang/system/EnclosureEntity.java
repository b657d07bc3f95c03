package com.ym.tlifang.system;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An attachment, keyed by (keyId, type): "1" meeting, "2" meeting discussion file, "6" field
 * attendance. The file itself is stored elsewhere; url points at it.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_enclosure")
public class EnclosureEntity extends BaseEntity {

    private String type;

    private Long keyId;

    private Long companyId;

    private String name;

    private String url;

    private String mimetype;

    private Long size;

    private String mongodbId;
}
