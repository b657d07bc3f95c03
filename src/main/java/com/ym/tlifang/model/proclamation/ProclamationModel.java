package com.ym.tlifang.model.proclamation;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of the proclamation inbox: the proclamation, its promulgator's name and the reader's remind
 * status.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProclamationModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String snippet;

    private String userName;

    private String status;

    private Date createDate;

    private Date updateDate;
}
