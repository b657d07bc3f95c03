package com.ym.tlifang.netty;

import java.io.Serializable;

import lombok.Data;

/**
 * A message for one user's clients, published as JSON on the Redis channel tlf_notice.
 */
@Data
public class MsgBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private Object data;
}
