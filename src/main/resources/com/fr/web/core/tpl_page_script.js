// the paged view: op=page_content&pn=N answers page N, whose script sets currentPageIndex and reportTotalPage
FR.PagePane = function (sessionID) {
    this.sessionID = sessionID;
    this.reportTotalPage = 0;
};
FR.PagePane.prototype = new FR.Pane();
FR.PagePane.prototype.gotoPage = function (pn) {
    var self = this;
    FR.ajax({op: 'page_content', sessionID: this.sessionID, pn: pn}, function (html) {
        if (!html) return;
        self.show(html);
        if (FR.pageField) FR.pageField.value = (self.currentPageIndex + 1) + '/' + self.reportTotalPage;
    });
};
FR.PagePane.prototype.reload = function () { this.gotoPage(this.currentPageIndex); };
FR.PagePane.prototype.gotoFirstPage = function () { this.gotoPage(0); };
FR.PagePane.prototype.gotoPreviousPage = function () { if (this.currentPageIndex > 0) this.gotoPage(this.currentPageIndex - 1); };
FR.PagePane.prototype.gotoNextPage = function () { if (this.currentPageIndex + 1 < this.reportTotalPage) this.gotoPage(this.currentPageIndex + 1); };
FR.PagePane.prototype.gotoLastPage = function () { if (this.reportTotalPage > 0) this.gotoPage(this.reportTotalPage - 1); };
