<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>${title!}</title></head>
<body>${body!}</body>
</html>
