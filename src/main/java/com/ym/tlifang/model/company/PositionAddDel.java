package com.ym.tlifang.model.company;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A new department's name, or a department's positions to add (names) and to remove (ids).
 */
@Data
public class PositionAddDel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long departmentId;

    private String departmentName;

    private List<String> addPosition;

    private List<Long> delPosition;
}
