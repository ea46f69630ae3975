package com.tallezo.mapleta.gradebook.struts.action;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.logic.AssignmentQuRef;
import com.tallezo.mapleta.gradebook.logic.GradebookRequest;
import com.tallezo.mapleta.gradebook.logic.GradebookRequestedRecords;
import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;
import com.tallezo.mapleta.gradebook.logic.OrderedListTabulator;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapperFactory;
import com.tallezo.mapleta.gradebook.logic.data.EmptyDataWrapper;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreUseridDTO;
import com.tallezo.mapleta.session.Context;

import gateway.Assignment;
import gateway.QuestionGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that shows per-question-reference results for one question group of one
 * assignment. The tabulated rows are kept in the session so later requests can reuse them without
 * querying again.
 */
public class AssignmentQuRefDisplayAction extends Action {

	private static Log log = LogFactory.getLog(AssignmentQuRefDisplayAction.class);

	// final variables defining positions in queried arrays.
	private static final int QUERY_QU_GROUP = 0;
	/**
	 * Column positions in each Object[] row returned by the grade book queries. Every reader of a
	 * row, including the extractor, the wrappers and the filters, depends on this layout.
	 */
	private static final int QUERY_QU_REF = 1;
	private static final int QUERY_USER_ID = 2;
	private static final int QUERY_GRADE = 3;
	private static final int QUERY_ASI_WEIGHTING = 4;
	private static final int QUERY_TR = 5;

	/**
	 * The average query returns rows without the test record column, so QUERY_TR exists only in
	 * best, last and all rows.
	 */
	private static final int AVG_SCORE_QUERY_LENGTH = 5;
	private static final int BEST_SCORE_QUERY_LENGTH = 6;

	/**
	 * Supplies the sort keys for OrderedListTabulator. The primary key is the question reference
	 * within the assignment and the secondary key is the user.
	 */
	private static class AssignmentDataExtractor implements OrderedListTabulator.DataExtractor {
		private long asgnId;

		AssignmentDataExtractor(long asgnId) {
			this.asgnId = asgnId;
		}

		public Object getPrimarySortKey(Object x) {
			Object[] data = (Object[])x;
			int quGroup = ((Integer)data[QUERY_QU_GROUP]).intValue();
			int quRef = ((Integer)data[QUERY_QU_REF]).intValue();
			return new AssignmentQuRef(asgnId, quGroup, quRef); 
		}

		public Object getSecondarySortKey(Object x) {
			Object[] data = (Object[])x;
			// The user id column may come back as Integer or Long. It is turned into a Long so
			// that keys from both kinds of row compare equal.
			return data[QUERY_USER_ID] instanceof Integer ?
					((Integer)data[QUERY_USER_ID]).longValue() :
						(Long)data[QUERY_USER_ID];
		}
	}

	static class QuRefDataWrapperFactory implements DataWrapperFactory {
		/**
		 * Wraps an averaged row, which has no test record. Its completion status is therefore
		 * always 3, and it has no start or end time.
		 */
		static class AvgQuGroupDataWrapper extends EmptyDataWrapper  {
			Object[] data;
			LetterGradePolicy policy;

			private AvgQuGroupDataWrapper(Object[] data, LetterGradePolicy policy) {
				this.data = data;
				this.policy = policy;
			}

			public double getScore() {
				if (data == null) {
					return 0;
				}

				// A null grade counts as 0, so an unanswered reference shows 0 instead of failing.
				Double x = (Double)data[QUERY_GRADE];
				return x == null ? 0 : x.doubleValue();	
			}

			public double getPercentage() {
				if (data != null) {
					double score = getScore();
					int total = ((Integer)data[QUERY_ASI_WEIGHTING]).intValue();
					// Divides the score by the weighting, for example 3.0 / 4 = 0.75. A weighting
					// of 0 gives Infinity, or NaN when the score is also 0.
					return score / total;
				}
				return 0;
			}

			public String getLetterGrade() {
				return policy.getGrade(getPercentage());
			}

			public int getCompletionStatus() { 
				return 3; 
			}

			public double getTotalPoints() {
				return ((Integer)data[QUERY_ASI_WEIGHTING]).doubleValue();
			}
		}

		/**
		 * Wraps a single attempt. With null data it reports status 0, no dates and score 0.
		 * Otherwise the status is 2 for an active test record and 1 for an inactive one.
		 */
		static class QuGroupDataWrapper extends AvgQuGroupDataWrapper {
			private QuGroupDataWrapper(Object[] data, LetterGradePolicy policy) {
				super(data, policy);
			}

			public int getCompletionStatus() { 
				if (data == null) {
					return 0;
				}
				TestRecordDTO trDTO = (TestRecordDTO)data[QUERY_TR];
				return trDTO.isActive() ? 2 : 1;
			}

			public Date getStart() {
				if (data == null) {
					return null;
				}
				
				TestRecordDTO trDTO = (TestRecordDTO)data[QUERY_TR];
				return trDTO.getStart();
			}

			public Date getEnd() {
				if (data == null) {
					return null;
				}
				
				TestRecordDTO trDTO = (TestRecordDTO)data[QUERY_TR];
                Date start = trDTO.getStart();
                Long duration = trDTO.getDuration();
                // The end time is derived from the start plus the duration in milliseconds. For
                // example, a start at 1,000,000 ms with a duration of 60,000 ms gives an end at
                // 1,060,000 ms.
                return new Date(start.getTime() + duration.longValue());
			}

			public int getNumAttempts() {
				return 0;
			}
		}

		/**
		 * The style follows the result type: 1 is average, 0 is best, 2 is last and 3 is all. Any
		 * other style, or a null row, gets an empty wrapper.
		 */
		public DataWrapper getDataWrapper(int style, Object[] data, LetterGradePolicy policy) {
			if (data == null) {
				return new EmptyDataWrapper();
			}

			switch (style) {
			case 0: 
			case 2:
			case 3:
				// The placeholder rows built by filterAllData have no test record. They are
				// wrapped with null data so the JSP shows them as not attempted.
				if (data[QUERY_TR] == null) {
					return new QuGroupDataWrapper(null, policy);
				}
				return new QuGroupDataWrapper(data, policy);

			case 1:
				return new AvgQuGroupDataWrapper(data, policy);
			}

			return new EmptyDataWrapper();
		}
	}

	public ActionForward execute(
			ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) {

		// benchmark start
		long actionStartTime = System.currentTimeMillis();
		request.setAttribute("gradebook.action.startTime", actionStartTime);

		log.debug("Question Group Details action starting");

		// get session object 
		HttpSession session = request.getSession();

		// get GradebookRequest
		GradebookRequest gradebookRequest = new GradebookRequest(request);

		// if clear cache is true delete cache record
		if (gradebookRequest.isCacheClearing()) {
			// Clearing the session entry forces the uncached route below, which queries again and
			// stores a new tabulator.
			session.setAttribute("gradebook.assignmentDetailsRecordsCache", null);
		}
		
		// attempt to find records object in session using a known key
		GradebookRequestedRecords gradebookRecords =
				(GradebookRequestedRecords)session.getAttribute("gradebook.assignmentDetailsRecordsCache");

		// if not found
		if (gradebookRecords == null) {
			// create a new GradebookRequestedRecords object from the GradebookRequest
			gradebookRecords = new GradebookRequestedRecords(gradebookRequest);

			// execute un-cached route
			executeUncached(mapping,
					(ViewSearchForm)form, request, response, gradebookRecords);
			session.setAttribute("gradebook.assignmentDetailsRecordsCache", gradebookRecords);

		} else { // else (found)

			// update the cached object with the GradebookRequest object
			gradebookRecords.setGradebookRequest(gradebookRequest);

			// execute cached route
			executeCached(mapping, 
					(ViewSearchForm)form, request, response, gradebookRecords);

		}

		// done
		long elapsedTime = System.currentTimeMillis() - actionStartTime;
		log.debug(String.format("Complete, elapsed = %.1f secs", elapsedTime/1000.0));

		return mapping.findForward("success");
	}

	/**
	 * Queries the rows for the requested result type, filters them, tabulates them, and stores the
	 * tabulator in the cached records so that executeCached can reuse it.
	 */
	private void executeUncached(ActionMapping mapping,
			ViewSearchForm vsf,
			HttpServletRequest request, HttpServletResponse response,
			GradebookRequestedRecords gradebookRecords) {

		// Get context
		Context cxt = Context.getContext(request.getSession(false));
		
		// Get classDTO
		ClassDTO classDTO = cxt.getClassDTO();
		
		// find the only assignment by Id
		AssignmentDTO asgnDTO = null;
		try {
			asgnDTO = ServiceFactory.assignmentService().findById(vsf.getAssignmentId());
		} catch (ServiceProviderException e1) {
			throw new RuntimeException(e1);
		}
		
		// Get Assignment
		Assignment asgn = SystemConf.getClassConf(classDTO).getAssignment(asgnDTO);
		
		// Get Question Group
		QuestionGroup quGroup = asgn.getQuestionGroup(vsf.getQuGroup());

		// get gateway service
		IGradeBookServiceProvider gbkService = ServiceFactory.gradeBookService();

		// set queries
		List<Object[]> list = new ArrayList<Object[]>();
		// Types 2 and 3 both start from the last-score query; type 3 is then expanded by
		// filterAllData. Type 0 and any unknown type use the best-score query.
		switch (vsf.getResultType()) {
			case 1:
					try {
						list = gbkService.getAverageQuestionRefScore(vsf.getDateRangeStart(), vsf.getDateRangeEnd(), vsf.getActive(), asgnDTO.getId(), cxt.getClassDTO().getCid(), vsf.getQuGroup());
					} catch (ServiceProviderException e) {
						throw new RuntimeException(e);
					}
				break;
			case 2:
			case 3:
					try {
						list = gbkService.getLastQuestionRefScore(vsf.getDateRangeStart(), vsf.getDateRangeEnd(), vsf.getActive(), asgnDTO.getId(), cxt.getClassDTO().getCid(), vsf.getQuGroup());
					} catch (ServiceProviderException e) {
						throw new RuntimeException(e);
					}
				break;
			case 0:
			default:
					try {
						list = gbkService.getBestQuestionRefScore(vsf.getDateRangeStart(), vsf.getDateRangeEnd(), vsf.getActive(), asgnDTO.getId(), cxt.getClassDTO().getCid(), vsf.getQuGroup());
					} catch (ServiceProviderException e) {
						throw new RuntimeException(e);
					}
				break;
		}

		// print brief report
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("Question Group Details for question group ").append(vsf.getQuGroup())
				.append(" in ").append(asgnDTO.getName()).append(" in class ").append(cxt.getClassDTO().getName())
				.append(" showing results type ").append(vsf.getResultType()).toString());
		}

		// start assignment list query
		long stepStartTime = System.currentTimeMillis();

		// The all type needs one row per question reference and user, including users with no row.
		// The other types only prune rows.
		if (vsf.getResultType() == 3) {
			list = filterAllData(list, asgnDTO,
					                   quGroup, 
					                   vsf.getQuGroup());
		} else {
			list = filterData(list, asgnDTO,
					                vsf.getResultType(),
					                vsf.getActive());
		}

		// end assignment list query
		log.debug(String.format("Assignment questions loaded, %.1f secs, count = %,d", (System.currentTimeMillis()-stepStartTime)/1000.0, list.size()));

		// tabulate
		AssignmentDataExtractor ext = new AssignmentDataExtractor(asgnDTO.getId());
		OrderedListTabulator tab = new OrderedListTabulator(ext, list);

		// list the question refs of this question group
		List<AssignmentQuRef> asgnQuRefList = new ArrayList<AssignmentQuRef>();
		// Question references are indexed from 0 to size minus 1 within the group, matching
		// QUERY_QU_REF in the rows.
		for (int i = 0; i < quGroup.size(); i++) {
			asgnQuRefList.add(new AssignmentQuRef(asgnDTO.getId(), vsf.getQuGroup(), i));
		}

		// Update form
		vsf.setAssignmentSelection(new Long[]{asgnDTO.getId()});
		
		// Add tabulator object to request
		request.setAttribute("gradebook_tabulator", tab);

		// Also set to cached object
		gradebookRecords.setOrderedListTabulator(tab);

		// set assignment list to a request attribute so that it can be found in the JSP
		request.setAttribute("assignment_qu_ref_list", asgnQuRefList);

		// set call-back object for the JSP to generate beans around the data
		request.setAttribute("data_wrapper_factory", new QuRefDataWrapperFactory());

		// set follow on action
		request.setAttribute("follow_on_action", new Integer(3));
		
		// hook up assignment
		request.setAttribute("asgn", asgnDTO);

	}

	/**
	 * Reuses the tabulator stored by an earlier uncached run. The assignment comes from the
	 * selection that run wrote into the form, not from the assignment id in the request.
	 */
	private void executeCached(ActionMapping mapping,
			ViewSearchForm vsf,
			HttpServletRequest request, HttpServletResponse response,
			GradebookRequestedRecords gradebookRecords) {

		// Get context
		Context cxt = Context.getContext(request.getSession(false));
		
		// Get classDTO
		ClassDTO classDTO = cxt.getClassDTO();
		
		// Only the first selected assignment is used. executeUncached always sets exactly one.
		long assignmentId = vsf.getAssignmentSelection()[0];
		
		// find the only assignment by Id
		AssignmentDTO asgnDTO = null;
		try {
			asgnDTO = ServiceFactory.assignmentService().findById(assignmentId);
		} catch (ServiceProviderException e1) {
			throw new RuntimeException(e1);
		}
		
		// Get Assignment
		Assignment asgn = SystemConf.getClassConf(classDTO).getAssignment(asgnDTO);
		
		// Get Question Group
		QuestionGroup quGroup = asgn.getQuestionGroup(vsf.getQuGroup());

		// list the question refs of this question group
		List<AssignmentQuRef> asgnQuRefList = new ArrayList<AssignmentQuRef>();
		for (int i = 0; i < quGroup.size(); i++) {
			asgnQuRefList.add(new AssignmentQuRef(asgnDTO.getId(), vsf.getQuGroup(), i));
		}

		// Update form
		vsf.setAssignmentSelection(new Long[]{asgnDTO.getId()});

		// Add tabulator object to request
		request.setAttribute("gradebook_tabulator", gradebookRecords.getOrderedListTabulator());

		// set assignment list to a request attribute so that it can be found in the JSP
		request.setAttribute("assignment_qu_ref_list", asgnQuRefList);

		// set call-back object for the JSP to generate beans around the data
		request.setAttribute("data_wrapper_factory", new QuRefDataWrapperFactory());

		// set follow on action
		request.setAttribute("follow_on_action", new Integer(3));

		// hook up assignment
		request.setAttribute("asgn", asgnDTO);

	}

	/**
	 * Builds one row for each question reference and each user from the latest-attempt list. It
	 * expects the query rows in the same order as this loop: by reference first, then in the order
	 * of the users' latest records.
	 */
	private List<Object[]> filterAllData(List<Object[]> list, 
			                             AssignmentDTO asgnDTO, 
			                             QuestionGroup quGroup, 
			                             int quGrp) {
		// create new list
		List<Object[]> newList = new ArrayList<Object[]>();

		// get latest records
		List<IdScoreUseridDTO> latests = new ArrayList<IdScoreUseridDTO>();
		
		try {
			latests = ServiceFactory.testRecordService().findLatestByUser(asgnDTO.getId());
		} catch (ServiceProviderException e) {
			throw new RuntimeException(e);
		}

		// create iterator
		ListIterator<Object[]> iter = list.listIterator();

		// iterate over the question references of the group
		for (int i=0; i<quGroup.size(); i++) {

			// iterate over latest attempt information
			for (IdScoreUseridDTO dto : latests) {
				Long latestUid = dto.getUserId();
				Long latestTrId = dto.getId();

				// find match
				Object[] curr = null;
				// Each latest entry takes the next query row as a candidate. A row is kept only if
				// its user, test record and reference all match.
				if ( iter.hasNext() ) {
					curr = iter.next();
				}

				// if found check quGrp and quRef match
				if (curr != null) {
					Long currUid = curr[QUERY_USER_ID] instanceof Integer ?
							(long)((Integer)curr[QUERY_USER_ID]) : 
								(Long)curr[QUERY_USER_ID];
							TestRecordDTO tr = (TestRecordDTO)curr[QUERY_TR];
							Long currTrId = tr.getId();

							if (latestUid.longValue() == currUid.longValue() &&
									latestTrId.longValue() == currTrId.longValue() &&
									((Integer)curr[QUERY_QU_REF]) == i) {
								newList.add(curr);
								continue;
							}

				}

				// create new record (custom)

				// add to list
				Object[] newData = new Object[BEST_SCORE_QUERY_LENGTH];
				newData[QUERY_QU_GROUP] = quGrp;
				newData[QUERY_QU_REF] = i;
				newData[QUERY_USER_ID] = latestUid;
				newList.add(newData);

				// walk back iterator
				if (iter.hasPrevious()) {
					// Steps back so that the unmatched row is tried again against the next latest
					// entry instead of being skipped.
					iter.previous();
				}
			}
		}

		// return
		return newList;
	}

	/**
	 * Keeps only the rows whose test record is the chosen best (type 0) or latest (type 2) record
	 * of its user. Average and all types pass through unchanged.
	 */
	private List<Object[]> filterData(List<Object[]> list, 
			AssignmentDTO asgnDTO,
			int resultType, 
			int active
	) {

		if (resultType != 2 &&
				resultType != 0) {
			return list;
		}

		// create return blank list
		List<Object[]> newList = new ArrayList<Object[]>();

		// get bests
		ITestRecordServiceProvider trService = ServiceFactory.testRecordService();

		List<IdScoreUseridDTO> bests = new ArrayList<IdScoreUseridDTO>();

		if (resultType == 2) {
			try {
				bests = trService.findLatestByUser(asgnDTO.getId());
			} catch (ServiceProviderException e) {
				throw new RuntimeException(e);
			}
		} else {
			try {
				bests = trService.findBestByUser(asgnDTO.getId());
			} catch (ServiceProviderException e) {
				throw new RuntimeException(e);
			}
		}

		// keep only the first entry per user_id so that the information in bests
		// is in effect "distinct"
		Map<Long, Long> userBestTR = new HashMap<Long, Long>();
		Set<Long> userBests = new HashSet<Long>();
		Long prevUid = new Long(-1);
		// Only a change of user id against the previous entry is detected. This keeps the first
		// entry per user only when the entries for each user are adjacent.
		for (IdScoreUseridDTO dto : bests) {
			Long uid = dto.getUserId();
			if (!uid.equals(prevUid)) {
				userBestTR.put(uid, dto.getId());
				userBests.add(dto.getId());
				prevUid = uid;
			}
		}

		// an active value of 0 keeps the list unfiltered
		if (active == 0) {
			return list;
		}

		// loop over and filter
		for (Object[] x : list) {
			TestRecordDTO tr = (TestRecordDTO)x[QUERY_TR];

			if ( userBests.contains(tr.getId()) ) {
				newList.add(x);
			}
		}

		return newList;
	}

}
