package com.ym.tlifang.version;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A plan of a company (Company.versionId): its file space and its number of members.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_version_level")
public class VersionLevel extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    private Long size;

    private Integer defaultMember;
}
