<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>${user.nickname!}</title></head>
<body>
<img src="${user.headImgUrl!}" alt="avatar">
<p>${user.nickname!}</p>
</body>
</html>
