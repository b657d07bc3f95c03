package com.ym.tlifang.service.version;

import com.ym.tlifang.version.VersionLevel;

/**
 * The public methods of VersionServiceImpl, as its Dubbo callers see them.
 */
public interface VersionService {

    VersionLevel findByIdAndDelFlagFalse(Long versionId);
}
