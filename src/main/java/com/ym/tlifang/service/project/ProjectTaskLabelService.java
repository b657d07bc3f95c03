package com.ym.tlifang.service.project;

import com.ym.tlifang.project.ProjectTaskLabel;
import java.util.List;

/**
 * The public methods of ProjectTaskLabelServiceImpl, as its Dubbo callers see them.
 */
public interface ProjectTaskLabelService {

    ProjectTaskLabel save(ProjectTaskLabel projectTaskLabel);

    ProjectTaskLabel findById(Long id);

    List<ProjectTaskLabel> findByProjectId(Long projectId);

    ProjectTaskLabel findByMongodbId(String mongodbId);
}
