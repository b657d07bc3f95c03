package com.ym.tlifang.model.sys;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a client needs to upload to Qiniu: the upload token, the base URL of the files, the bucket.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class QiNiuModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;

    private String baseUrl;

    private String bucket;
}
