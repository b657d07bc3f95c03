package com.ym.tlifang.service.version;

import com.ym.tlifang.ResultModel;

/**
 * The public methods of VersionNoServiceImpl, as its Dubbo callers see them.
 */
public interface VersionNoService {

    ResultModel findLastVerionNo(String type, String language);
}
