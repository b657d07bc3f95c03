/*
 * Gives an application's flow steps in order from a separate sort table keyed by flow id:
 * ascending sort, with ties broken by creation date. The native query returns only flow ids as
 * BigInteger. Because it left-joins from the flow table, a flow with no sort row yields a null id.
 * The JPQL query starts from the sort entity, so flows lacking a sort row are left out. Neither
 * query filters on delFlag.
 */
package com.ym.tlifang.dao.approval;

import com.ym.tlifang.approval.ApprovalTemplateFlow;
import com.ym.tlifang.approval.ApprovalTemplateFlowSort;
import com.ym.tlifang.dao.BaseDao;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ApprovalTemplateFlowSortDao extends BaseDao<ApprovalTemplateFlowSort> {
        /**
         * One live sort row per flow is expected; several make this single-result finder throw.
         */
        ApprovalTemplateFlowSort findByFlowIdAndDelFlagFalse(Long flowId);

        /**
         * 按申请id和sort排序查询flow
         *
         * @param applyId
         * @return
         */
        @SuppressWarnings("all")
        @Query(value = "select s.flow_id from tlf_approval_template_flow f left join tlf_approval_template_flow_sort s ON s.flow_id = f.id where f.apply_id = ?1 ORDER BY s.sort ASC, s.create_date ASC ", nativeQuery = true)
        List<BigInteger> findFlowIdsByApplyId(Long applyId);

        /**
         * 按申请id和sort排序查询flow
         *
         * @param applyId
         * @return
         */
        @Query("select bean.approvalTemplateFlow from ApprovalTemplateFlowSort bean where bean.approvalTemplateFlow.applyId = ?1 ORDER BY bean.sort ASC, bean.createDate ASC")
        List<ApprovalTemplateFlow> findByApplyId(Long applyId);
}
