/*
 * JPA entity for tlf_company_position; it keeps both companyId and departmentId, so positions can
 * be looked up by either.
 */
package com.ym.tlifang.company;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A position of a company or of one of its departments.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_company_position")
public class CompanyPosition extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long departmentId;

    private String name;

    private String mongodbId;

    /**
     * Sets the three own columns and leaves mongodbId null.
     */
    public CompanyPosition(Long companyId, Long departmentId, String name) {
        this.companyId = companyId;
        this.departmentId = departmentId;
        this.name = name;
    }
}
