/*
 * Exposes a Dubbo service that reads one not-deleted VersionLevel by id, passing the id straight
 * to the DAO with no checks or conversion.
 */
package com.ym.tlifang.service.version;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.version.VersionDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.version.VersionLevel;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = VersionService.class)
public class VersionServiceImpl extends AbstractBaseService<VersionLevel, VersionDao> implements VersionService {

	@Override
	public VersionLevel findByIdAndDelFlagFalse(Long versionId) {
		return dao.findByIdAndDelFlagFalse(versionId);
	}

}
