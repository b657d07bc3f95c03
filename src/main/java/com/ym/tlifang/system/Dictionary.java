package com.ym.tlifang.system;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A dictionary entry of one type (e.g. color_type, logo_type); labelCh is its value.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_dictionary")
public class Dictionary extends BaseEntity {

    private String type;

    private String labelCh;
}
