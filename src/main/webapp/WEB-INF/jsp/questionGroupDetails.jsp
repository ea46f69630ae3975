<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<jsp:useBean id="policy" class="com.tallezo.mapleta.gradebook.logic.LetterGradePolicy"/>
<c:set var="form" value="${sessionScope.viewSearchForm}"/>
<!DOCTYPE html>
<html><head><title>Question group details</title></head><body>
<h1><c:out value="${asgn.name}"/>: question group ${form.quGroup + 1}</h1>
<table border="1">
  <tr><th>User</th>
    <c:forEach var="qr" items="${assignment_qu_ref_list}"><th>Question ${qr.quRef + 1}</th></c:forEach>
  </tr>
  <c:forEach var="user" items="${gradebook_tabulator.secondaryKeys}">
    <tr class="user"><td>${user}</td>
      <c:forEach var="qr" items="${assignment_qu_ref_list}">
        <td>
          <c:forEach var="row" items="${gradebook_tabulator.getItems(qr, user)}">
            <c:set var="cell" value="${data_wrapper_factory.getDataWrapper(form.resultType, row, policy)}"/>
            <div class="cell status${cell.completionStatus}">
              <fmt:formatNumber value="${cell.score}" maxFractionDigits="2"/>
              (<fmt:formatNumber value="${cell.percentage}" type="percent"/>, ${cell.letterGrade})
              <c:if test="${cell.start != null}"><fmt:formatDate value="${cell.start}" pattern="yyyy-MM-dd HH:mm"/>
                to <fmt:formatDate value="${cell.end}" pattern="yyyy-MM-dd HH:mm"/></c:if>
            </div>
          </c:forEach>
        </td>
      </c:forEach>
    </tr>
  </c:forEach>
</table>
</body></html>
