/*
 * Looks up project task labels by id, by project or by mongodbId, with the delete flag passed in
 * by the caller for the first two.
 */
package com.ym.tlifang.dao.project;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.project.ProjectTaskLabel;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ProjectTaskLabelDao extends BaseDao<ProjectTaskLabel>{

    public ProjectTaskLabel findByIdAndDelFlag(Long labelId,Boolean delFlag);

    /**
     * Lists one project's labels, newest first, filtered by the supplied delete flag.
     */
    public List<ProjectTaskLabel> findByProjectIdAndDelFlagOrderByCreateDateDesc(Long projectId,Boolean delFlag);

    public ProjectTaskLabel findByMongodbId(String s);
}
