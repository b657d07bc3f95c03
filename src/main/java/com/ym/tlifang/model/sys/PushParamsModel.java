package com.ym.tlifang.model.sys;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The body of a silent (data) push: title and content.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PushParamsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String content;
}
