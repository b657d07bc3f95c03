/*
 * Persists one notice row, with content kept as a text column, and carries unpersisted fields that
 * the service fills for display. Only the seven fields in the constructor and looked reach the
 * table.
 */
package com.ym.tlifang.system;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.agenda.Agenda;
import com.ym.tlifang.approval.ApprovalUserApply;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.meeting.MeetingEntity;
import com.ym.tlifang.proclamation.Proclamation;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.task.Task;
import com.ym.tlifang.user.User;
import com.ym.tlifang.workreport.WorkReport;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An in-app notice of one user. parentTypeId holds the NoticeParentType's type, type the
 * NoticeType's, content the JSON of the content map; the transient fields are filled for display.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_notice")
public class Notice extends BaseEntity {

    /**
     * The user who receives the notice.
     */
    private Long userId;

    private String parentTypeId;

    private String type;

    private String originatorType;

    private Long originatorId;

    /**
     * Holds the serialized content map as text, free of the default 255-character String length.
     */
    @Column(columnDefinition = "text")
    private String content;

    private String important;

    /**
     * Starts false under both constructors, so a new notice is unread until looked is set.
     */
    private Boolean looked = false;

    /**
     * The parsed form of content, not stored; content is the persisted string.
     */
    @Transient
    private Map<String, Object> contentMap;

    /**
     * companyTwo and company are separate unpersisted Company slots, so a notice can carry two
     * companies for display.
     */
    @Transient
    private Company companyTwo;

    @Transient
    private Company company;

    @Transient
    private Project project;

    @Transient
    private Task task;

    @Transient
    private ApprovalUserApply approvalUserApply;

    @Transient
    private Proclamation proclamation;

    @Transient
    private Agenda agenda;

    @Transient
    private WorkReport workReport;

    @Transient
    private MeetingEntity meetingEntity;

    @Transient
    private User user;

    /**
     * Leaves looked at its default false and all display fields null.
     */
    public Notice(Long userId, String parentTypeId, String type, String originatorType, Long originatorId, String content, String important) {
        this.userId = userId;
        this.parentTypeId = parentTypeId;
        this.type = type;
        this.originatorType = originatorType;
        this.originatorId = originatorId;
        this.content = content;
        this.important = important;
    }
}
