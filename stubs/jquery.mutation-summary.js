// Stand-in, written for this project, for the jQuery plugin over mutation-summary that no registry serves.
jQuery.fn.mutationSummary = function(action,callback,queries)
{
	return this.each(function()
	{
		const summaries = this.mutationSummaries = this.mutationSummaries || [];
		if(action === "connect")
		{
			summaries.push(new MutationSummary({rootNode: this,callback: callback,queries: queries}));
		}
		else if(action === "disconnect")
		{
			summaries.splice(0).forEach(summary => summary.disconnect());
		}
	});
};
