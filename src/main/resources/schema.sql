-- Runs before Hibernate's schema update. ApprovalUserApplyServiceImpl reads rows of `select u.*`
-- by position, so tlf_approval_user_apply keeps exactly these columns in this order.
CREATE TABLE IF NOT EXISTS tlf_approval_user_apply (
    id bigint NOT NULL AUTO_INCREMENT,
    user_id bigint,
    template_id bigint,
    current_process_id bigint,
    state varchar(255),
    content text,
    create_date datetime,
    update_date datetime,
    del_flag bit(1),
    PRIMARY KEY (id)
) ENGINE=InnoDB;

-- With a schema.sql, Boot runs data.sql right after it, before Hibernate's update: the table that
-- data.sql fills must exist by then (Hibernate adds the Dictionary entity's other columns).
CREATE TABLE IF NOT EXISTS tlf_dictionary (
    id bigint NOT NULL AUTO_INCREMENT,
    type varchar(255),
    label_ch varchar(255),
    create_date datetime,
    del_flag bit(1),
    PRIMARY KEY (id)
) ENGINE=InnoDB;

-- The counters that AttendanceReportUserDao.findMemberStatistics joins; no entity maps them.
CREATE TABLE IF NOT EXISTS tlf_function_count (
    id bigint NOT NULL AUTO_INCREMENT,
    company_id bigint,
    sign_back_num int,
    approve_use_num int,
    report_use_num int,
    create_date datetime,
    update_date datetime,
    del_flag bit(1),
    PRIMARY KEY (id)
) ENGINE=InnoDB;
