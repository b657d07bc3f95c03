package com.ym.tlifang.company;

import com.ym.tlifang.BaseEntity;

import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company (team). Its departments are rows of the same table: parentId is the parent row and
 * parentIds the path of ancestors as ",a,b,". members and positions are filled by the services.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_company")
public class Company extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private String logo;

    private String industry;

    private String size;

    private String country;

    private String province;

    private String city;

    private String district;

    private Long ownerId;

    private Long versionId;

    private Long parentId;

    private String parentIds;

    private String mongodbId;

    @Transient
    private List<CompanyUserRelation> members;

    @Transient
    private Set<CompanyPosition> positions;

    public Company(String name, Long ownerId, Long versionId, Long parentId, String parentIds) {
        this.name = name;
        this.ownerId = ownerId;
        this.versionId = versionId;
        this.parentId = parentId;
        this.parentIds = parentIds;
    }
}
