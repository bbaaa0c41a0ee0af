/*
 * Reads review results for an employee, optionally bounded by an actual finish date, and writes
 * new review result data. Writing first loads the rows already stored for the given review data.
 * It then inserts new records and updates existing ones inside one transaction, so either both
 * steps persist or neither does.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.domain.reviewresult.ReviewResultDomainService;

/**
 * 考评结果应用服务
 */
public class ReviewResultApplicationService {

    private final static Log logger = LogFactory.getLog(ReviewResultApplicationService.class);

    private final ReviewResultDomainService reviewResultDomainService = ServiceFactory.getService(ReviewResultDomainService.class);

    public DynamicObject[] listReviewResult(Long employeeId) {
        logger.info("ReviewResultApplicationService.listReviewResult params: employeeId = {}", employeeId);
        return reviewResultDomainService.queryReviewResultByEmployeeId(employeeId);
    }

    public DynamicObject[] listReviewResult(Long employeeId, Date actFinishDate) {
        logger.info("ReviewResultApplicationService.queryReviewResultByTalentFileId params: employeeIds = {}, actFinishDate = {}", employeeId, actFinishDate);
        return reviewResultDomainService.queryReviewResultByEmployeeId(employeeId, actFinishDate);
    }

    public void generateReviewResultData(List<Map<String, Object>> talentReviewData) {
        // 根据考评数据查询结果表中已有的考评数据
        DynamicObject[] reviewResultDBData = reviewResultDomainService.queryReviewResultDBData(talentReviewData);

        // The existing rows are read before the transaction opens. The same snapshot is handed to
        // both steps, so records inserted by the add step are not in the array the update step
        // sees.
        TXHandle txhandle = TX.required("ReviewResultApplicationService.generateReviewResultData");
        try {
            //Step 1 新增业务对象
            reviewResultDomainService.addNewReviewResult(talentReviewData, reviewResultDBData);
            //Step 2 更新业务对象
            reviewResultDomainService.updateReviewResult(talentReviewData, reviewResultDBData);
        } catch (Exception exception) {
            // The exception is logged, rollback is marked and the exception is rethrown, so
            // callers learn that nothing was saved.
            logger.error("ReviewResultApplicationService generateReviewResultData error.", exception);
            txhandle.markRollback();
            throw exception;
        } finally {
            // Closing in finally runs on both success and failure; without it the transaction
            // handle would stay open.
            txhandle.close();
        }
    }
}
