/*
 * Exposes project task labels as a Dubbo service. Saving goes through the inherited base service,
 * and lookups go to ProjectTaskLabelDao, where the id and project queries skip rows whose delFlag
 * is true.
 */
package com.ym.tlifang.service.project;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.project.ProjectTaskLabelDao;
import com.ym.tlifang.project.ProjectTaskLabel;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ProjectTaskLabelService.class, timeout = 30000, retries = -1)
public class ProjectTaskLabelServiceImpl extends AbstractBaseService<ProjectTaskLabel, ProjectTaskLabelDao>
        implements ProjectTaskLabelService {

    @Override
    public ProjectTaskLabel save(ProjectTaskLabel projectTaskLabel) {
        return super.save(projectTaskLabel);
    }

    public ProjectTaskLabel findById(Long id) {
        return dao.findByIdAndDelFlag(id, false);
    }

    public List<ProjectTaskLabel> findByProjectId(Long projectId) {
        // Passing false keeps only labels not marked deleted, with the newest creation date first.
        return dao.findByProjectIdAndDelFlagOrderByCreateDateDesc(projectId, false);
    }

    public ProjectTaskLabel findByMongodbId(String mongodbId) {
        // Unlike the other lookups, this one does not filter on delFlag, so a label marked deleted
        // is still returned.
        return dao.findByMongodbId(mongodbId);
    }
}
